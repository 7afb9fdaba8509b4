/*
 * Sends plain-text mail through JavaMail. The constructor keeps the account and builds one Session
 * with this object as its Authenticator. sendMail builds a MimeMessage on that session and
 * Transport.send delivers it. Because mail.smtp.auth is on, JavaMail asks
 * getPasswordAuthentication for the stored account during the send.
 */
package com.bellevan.classes;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class GMailSender extends Authenticator {

    private String user;
    private String password;
    private Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;

        // the SMTP server: Gmail's over SSL, unless the bellevan.smtp.* system properties name another
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", System.getProperty("bellevan.smtp.host", "smtp.gmail.com"));
        props.setProperty("mail.smtp.port", System.getProperty("bellevan.smtp.port", "465"));
        props.setProperty("mail.smtp.ssl.enable", System.getProperty("bellevan.smtp.ssl", "true"));
        props.setProperty("mail.smtp.auth", "true");
        // Both timeouts are in milliseconds, so an unreachable or silent server fails the send
        // after 10 s instead of holding the calling thread.
        props.setProperty("mail.smtp.connectiontimeout", "10000");
        props.setProperty("mail.smtp.timeout", "10000");
        // getInstance builds a new Session from these properties, so the bellevan.smtp.*
        // properties are read once for each GMailSender.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    // sends a text mail to the comma-separated recipients; throws when it can't
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // parse splits the comma-separated list and throws AddressException on a malformed
        // address.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        // Subject and body are encoded as UTF-8, so non-ASCII text is kept intact.
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        Transport.send(message);
    }
}
