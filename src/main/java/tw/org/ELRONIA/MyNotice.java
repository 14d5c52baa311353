package tw.org.ELRONIA;

/**
 * Keeps the last push message handed over by MyFirebaseMessagingService.
 */
public class MyNotice {
    private static final MyNotice instance = new MyNotice();
    private String message;

    public static MyNotice getInstance() {
        return instance;
    }

    public void notifyOnMessageReceived(String message) {
        this.message = message;
    }
}
