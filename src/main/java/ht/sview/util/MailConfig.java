/*
 * Holds the values for sending one mail, with port 25 and authentication on unless set otherwise.
 * Only the host, port and auth flag go into getProperties; the account, addresses, subject and
 * content are read through their getters.
 */
package ht.sview.util;

import java.util.Properties;

/**
 * What MailSender needs to send one mail: the SMTP server and account, and the message.
 */
public class MailConfig {
    private String mailServerHost;
    private String mailServerPort = "25";
    private boolean authRequired = true;
    private String userName;
    private String password;
    private String fromAddress;
    private String toAddress;
    private String subject;
    private String content;

    /** The SMTP session settings of this mail. */
    public Properties getProperties() {
        // A new Properties object on each call, so changing one does not affect this config or
        // later results.
        Properties p = new Properties();
        // Properties rejects null values, so this throws NullPointerException if no host was set;
        // a port set to null fails the same way.
        p.put("mail.smtp.host", mailServerHost);
        p.put("mail.smtp.port", mailServerPort);
        // Stored as the string "true" or "false" rather than a Boolean.
        p.put("mail.smtp.auth", authRequired ? "true" : "false");
        return p;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
