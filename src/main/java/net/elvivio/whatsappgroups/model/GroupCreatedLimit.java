/*
 * Caps group creation at MAX_COUNT per window. increase counts each creation and stamps the time
 * when the cap is reached, and isAllowCreateNewGroup refuses further creation until TimeUtils
 * reports no time remaining for that stamp, then resets the count.
 */
package net.elvivio.whatsappgroups.model;

import net.elvivio.whatsappgroups.utils.TimeUtils;

public class GroupCreatedLimit {
    private final int MAX_COUNT = 2;
    private int groupCreated = 0;
    private String dateReachLimited;

    public boolean isAllowCreateNewGroup() {

        if (dateReachLimited == null){
            return true;
        }

        long timeTo24After = TimeUtils.getRemainTimeTo24After(dateReachLimited);

        if (groupCreated < MAX_COUNT) {
            return true;
        } else {

            // The reset restarts the count at 0 with a fresh stamp, so two more creations pass.
            if (timeTo24After <= 0) {
                groupCreated = 0;
                dateReachLimited = TimeUtils.getCurrentTime();
                return true;
            } else {
                return false;
            }
        }
    }

    public void increase() {
        groupCreated++;
        if (groupCreated == MAX_COUNT) {
            dateReachLimited = TimeUtils.getCurrentTime();
        }
    }

    public String getDateReachLimited() {
        return dateReachLimited;
    }
}
