/*
 * Collects the sender, recipients, subject and body through setters, then sends them as one plain
 * text MIME message over authenticated SMTP. The constructor fixes the login. setTo must be called
 * before send, because send reads the recipient array's length.
 */
package mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain text mail sent through SMTP with JavaMail, logged in as user. The server is the system
 * properties mail.smtp.host and mail.smtp.port, 127.0.0.1:25 when they are unset.
 */
public class Mail {
    private final String mUser;
    private final String mPass;
    private String[] mTo;
    private String mFrom;
    private String mSubject;
    private String mBody;

    public Mail(String user, String pass) {
        mUser = user;
        mPass = pass;
    }

    public void setTo(String[] to) {
        mTo = to;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public boolean send() throws Exception {
        Properties props = new Properties();
        // Host and port are read from JVM system properties on each send, so a change to them
        // applies to the next message.
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "127.0.0.1"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
        // Authentication is switched on so that Transport.send below logs in with the stored user
        // and password.
        props.put("mail.smtp.auth", "true");
        MimeMessage msg = new MimeMessage(Session.getInstance(props));
        msg.setFrom(new InternetAddress(mFrom));
        InternetAddress[] to = new InternetAddress[mTo.length];
        // Each recipient string is parsed on its own, and a malformed one throws before anything
        // is sent.
        for (int i = 0; i < mTo.length; i++) {
            to[i] = new InternetAddress(mTo[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, to);
        msg.setSubject(mSubject);
        msg.setText(mBody);
        Transport.send(msg, mUser, mPass);
        // Only a successful send returns; failures come out as exceptions, never as false.
        return true;
    }
}
