/*
 * Groups a notification list with its badge counts and an update flag.
 */
package br.lanvevo.livecom.domain;

import java.util.List;

public class Notifications {
    public boolean toUpdate;
    public List<NotificationVO> list;
    public Badges badges;
}
