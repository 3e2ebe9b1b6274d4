/*
 * One key/value pair of a profile, tagged with a type string.
 */
package br.lanvevo.livecom.domain;

import java.io.Serializable;

public class ProfileValue implements Serializable {
    public String key;
    public String value;
    public String type;
}
