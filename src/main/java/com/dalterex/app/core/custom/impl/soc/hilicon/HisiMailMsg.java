/*
 * Finds which push message a piece of socket text names: find looks for every constant's name in
 * the text and returns the one appearing earliest.
 */
package com.dalterex.app.core.custom.impl.soc.hilicon;

/**
 * Messages a Hisilicon (hisnet, devApiType 3) camera pushes on its mail socket; each arrives as its
 * name, the GPS message followed by a JSON object whose "info" is the NMEA text.
 */
public enum HisiMailMsg {
    mailmsg_record_go,
    mailmsg_record_stop,
    mailmsg_record_jpg,
    mailmsg_record_jpgfinish,
    mailmsg_notify_card_in,
    mailmsg_notify_card_out,
    mailmsg_gps_info_start;

    /** The first message named in text; null when none is. */
    public static HisiMailMsg find(String text) {
        HisiMailMsg found = null;
        // at starts above any real index, so the first match always wins. For example, in "x
        // mailmsg_record_stop mailmsg_record_go", stop is at 2 and beats go.
        int at = Integer.MAX_VALUE;
        for (HisiMailMsg msg : values()) {
            int i = text.indexOf(msg.name());
            // mailmsg_record_jpg is a prefix of mailmsg_record_jpgfinish: the longer name wins.
            if (i >= 0 && (i < at || (i == at && msg.name().length() > found.name().length()))) {
                found = msg;
                at = i;
            }
        }
        return found;
    }
}
