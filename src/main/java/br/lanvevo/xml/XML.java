/*
 * Parses an XML string into a DOM tree with the JDK's DocumentBuilderFactory and offers small
 * readers over the result: the root element, the element children of a node, and a node's text.
 */
package br.lanvevo.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Leitura de XML com DOM.
 */
public class XML {

    /**
     * Elemento raiz do documento (o texto é lido nos bytes do charset informado).
     */
    public static Node getRoot(String xml, String charset) throws XMLException {
        try {
            // A null charset falls back to UTF-8; an unknown charset name throws here and ends up
            // wrapped in XMLException, like any parse error.
            byte[] bytes = charset != null ? xml.getBytes(charset) : xml.getBytes("UTF-8");
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bytes)).getDocumentElement();
        } catch (Exception e) {
            throw new XMLException(e);
        }
    }

    /**
     * Filhos diretos do tipo elemento.
     */
    public static List<Node> getChildren(Node node) {
        List<Node> list = new ArrayList<Node>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            // Text, comment and whitespace nodes are skipped, so positions in the returned list
            // differ from those in getChildNodes.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add(n);
            }
        }
        return list;
    }

    public static String getText(Node node) {
        return node.getTextContent();
    }
}
