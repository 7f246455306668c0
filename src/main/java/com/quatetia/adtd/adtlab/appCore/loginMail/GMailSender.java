/*
 * Wraps a JavaMail Session that the constructor builds from the system properties read at that
 * moment; sendMail then builds and sends one message per call over it. The class is its own
 * Authenticator, so the session calls getPasswordAuthentication for the stored credentials
 * whenever it has to log in.
 */
package com.quatetia.adtd.adtlab.appCore.loginMail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP. The server is Gmail's (smtp.gmail.com:465, SSL) unless the
 * system properties "adtd.smtp.host" and "adtd.smtp.port" name another one; SSL is used on port
 * 465, and on any other port STARTTLS whenever the server offers it.
 */
public class GMailSender extends Authenticator {

    public static final String SMTP_HOST_PROPERTY = "adtd.smtp.host";
    public static final String SMTP_PORT_PROPERTY = "adtd.smtp.port";
    private static final String DEFAULT_SMTP_HOST = "smtp.gmail.com";
    private static final String DEFAULT_SMTP_PORT = "465";

    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        // The properties are read only here, so changing them later does not affect an existing
        // instance.
        String host = System.getProperty(SMTP_HOST_PROPERTY, DEFAULT_SMTP_HOST);
        String port = System.getProperty(SMTP_PORT_PROPERTY, DEFAULT_SMTP_PORT);

        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", host);
        props.setProperty("mail.smtp.port", port);
        props.setProperty("mail.smtp.auth", "true");
        // The port string is compared exactly, so a value such as "0465" takes the STARTTLS
        // branch.
        if ("465".equals(port)) {
            props.setProperty("mail.smtp.ssl.enable", "true");
        } else {
            props.setProperty("mail.smtp.starttls.enable", "true");
        }

        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Being synchronized, calls on one instance send one at a time. recipients may list several
     * addresses separated by commas; a malformed address throws before anything is sent, and
     * Transport.send throws a MessagingException if delivery fails.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        // Both subject and body are encoded as UTF-8, so non-ASCII text is kept.
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        Transport.send(message);
    }
}
