/*
 * Maps a numeric pattern id to a pair of raw buzzer and motor values. getPattern finds the Pattern
 * whose id matches, and getInfoFromPattern turns that Pattern into a NotificationCallInfo.
 */
package jp.co.norvazo.cal.w770riiiver.model;

/**
 * Class NotificationCallInfo
 * Retains information of buzzer and motor
 */
public class NotificationCallInfo {

    public enum Pattern {
        BUZZER1_MOTOR1(0),
        BUZZER1_MOTOR0(1),
        BUZZER0_MOTOR1(2),
        BUZZER0_MOTOR2(3),
        BUZZER1_MOTOR2(4),
        BUZZER0_MOTOR0(5);

        private final int id;

        Pattern(int id) {
            this.id = id;
        }

        public int getInt() {
            return id;
        }
    }

    public int buzzer;
    public int motor;

    /**
     * Equals the id of BUZZER0_MOTOR0.
     */
    public static int CALL_INFO_NONE = 5;

    /**
     * Gets enum Pattern by a index number.
     *
     * @param number int
     * @return Pattern Enum
     */
    public static Pattern getPattern(int number) {
        for (Pattern pattern : Pattern.values()) {
            if (pattern.getInt() == number) {
                return pattern;
            }
        }
        // Any id outside 0 to 5 gives null. Passing that null to getInfoFromPattern throws
        // NullPointerException at its switch.
        return null;
    }

    /**
     * Gets NotificationCallInfo by Pattern.
     *
     * @param pattern Enum Pattern
     * @return NotificationCallInfo
     */
    public static NotificationCallInfo getInfoFromPattern(Pattern pattern) {
        NotificationCallInfo callInfo = new NotificationCallInfo();
        // Buzzer 0 goes with the BUZZER1 names and 255 with BUZZER0. Motor 0 goes with MOTOR1, 1
        // with MOTOR2, and 255 with MOTOR0.
        switch (pattern) {
            case BUZZER1_MOTOR1:
                callInfo.buzzer = 0;
                callInfo.motor = 0;
                break;
            case BUZZER1_MOTOR0:
                callInfo.buzzer = 0;
                callInfo.motor = 255;
                break;
            case BUZZER0_MOTOR1:
                callInfo.buzzer = 255;
                callInfo.motor = 0;
                break;
            case BUZZER0_MOTOR2:
                callInfo.buzzer = 255;
                callInfo.motor = 1;
                break;
            case BUZZER1_MOTOR2:
                callInfo.buzzer = 0;
                callInfo.motor = 1;
                break;
            case BUZZER0_MOTOR0:
                callInfo.buzzer = 255;
                callInfo.motor = 255;
                break;
            default:
                break;
        }
        return callInfo;
    }
}
