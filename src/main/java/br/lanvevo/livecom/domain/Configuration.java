package br.lanvevo.livecom.domain;

/**
 * Two notification flags, both false until set.
 */
public class Configuration {
    public boolean chatNotifications;
    public boolean muralNotifications;
}
