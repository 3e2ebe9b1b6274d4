package br.lanvevo.xml;

import java.io.Serializable;

/**
 * Atributo de uma XmlTag, escrito como name="value" (sem escape, como o valor da tag).
 */
public class XmlAttribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public XmlAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void toString(StringBuffer sb) {
        sb.append(name).append("=\"").append(value != null ? value : "").append("\"");
    }

}
