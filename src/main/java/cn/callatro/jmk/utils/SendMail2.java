/*
 * Sends one mail with a UTF-8 text body and an optional attachment. setAddress and, if wanted,
 * setAffix fill the fields that send reads to build a MIME multipart message. The fields stay set,
 * so a later send on the same object reuses them, attachment included. send returns true only when
 * both connecting and sending succeed.
 */
package cn.callatro.jmk.utils;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * 发送带附件的邮件。SMTP 服务器由系统属性 jmk.smtp.host / jmk.smtp.port 指定
 * （默认 127.0.0.1:25），send 传入的服务器名不直接连接。
 */
public class SendMail2 {
	private String from, to, subject, content;
	private String affix, affixName;

	public void setAddress(String from, String to, String subject, String content) {
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.content = content;
	}

	/**
	 * @param affix
	 *            附件路径
	 * @param affixName
	 *            附件在邮件中的名字
	 */
	public void setAffix(String affix, String affixName) {
		this.affix = affix;
		this.affixName = affixName;
	}

	public boolean send(String host, String user, String password) {
		// The host argument appears only in the log line below.
		String smtpHost = System.getProperty("jmk.smtp.host", "127.0.0.1");
		int smtpPort = Integer.getInteger("jmk.smtp.port", 25);
		Utils.logger("mail", host + " -> " + smtpHost + ":" + smtpPort);
		Properties props = new Properties();
		// With auth on, connect sends the user and password to the server.
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			message.setSubject(subject, "UTF-8");
			Multipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(content, "UTF-8");
			multipart.addBodyPart(text);
			if (affix != null) {
				MimeBodyPart file = new MimeBodyPart();
				file.setDataHandler(new DataHandler(new FileDataSource(affix)));
				// Encoding "B" wraps the name as a Base64 encoded-word, so Chinese file names
				// survive in the header.
				file.setFileName(MimeUtility.encodeText(affixName, "UTF-8", "B"));
				multipart.addBodyPart(file);
			}
			message.setContent(multipart);
			// saveChanges fills in headers such as Message-ID and the MIME type before sending.
			message.saveChanges();
			Transport transport = session.getTransport("smtp");
			try {
				transport.connect(smtpHost, smtpPort, user, password);
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
