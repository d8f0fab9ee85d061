/*
 * Stand-in for the logging helper log.HikLog, which cannot be had here. It only builds the text
 * of log lines; the callers log them through slf4j.
 */
package log;

/**
 * Builds log lines.
 */
public class HikLog {

    private HikLog() {
    }

    /**
     * @param text the message text
     * @param names the names of the arguments that the caller passes to slf4j
     * @return the text followed by each name with a {@code {}} placeholder, such as
     *         "do filter. refere:{}, server name:{}"
     */
    public static String message(String text, String... names) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? " " : ", ").append(names[i]).append(":{}");
        }
        return sb.toString();
    }

    /**
     * @param message the message
     * @return the line to log
     */
    public static String toLog(String message) {
        return message;
    }

    /**
     * @param code the error code, may be null
     * @param message the message
     * @return the line to log, the code in front when there is one
     */
    public static String toLog(String code, String message) {
        return code == null ? message : code + " " + message;
    }
}
