package mail;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
public class Mail {
    public Mail(String user, String pass) {
    }

    public void setTo(String[] to) {
    }

    public void setFrom(String from) {
    }

    public void setSubject(String subject) {
    }

    public void setBody(String body) {
    }

    public boolean send() throws Exception {
        return false;
    }
}
