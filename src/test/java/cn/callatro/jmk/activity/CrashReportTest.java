/*
 * Starts a local SMTP server on a free loopback port for each test and points the app at it
 * through the jmk.smtp system properties. The server's handler keeps each mail's raw bytes, or
 * rejects with code 552 while accept is false. crash throws an uncaught exception on a worker
 * thread so that CrashHandler writes its report file. Logging in then leads the app to mail the
 * report. The tests check the mail's content and that the file is deleted on success, and that the
 * file stays when the server refuses.
 */
package cn.callatro.jmk.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import cn.callatro.jmk.AppTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.server.SMTPServer;

import cn.callatro.jmk.Screens;
import cn.callatro.jmk.utils.CrashHandler;
import cn.callatro.jmk.utils.MyApplication;

/** Crash reports go by mail to a local SMTP receiver (the JVM properties jmk.smtp.host/port point SendMail2 at it). */
@RunWith(AppTestRunner.class)
public class CrashReportTest {
	/**
	 * The SMTP server thread adds mails while the test thread polls, so the list must allow
	 * concurrent use.
	 */
	private final List<byte[]> mails = new CopyOnWriteArrayList<byte[]>();
	private boolean accept = true;
	private SMTPServer smtp;
	private File report;

	@Before
	public void setUp() {
		MyApplication.user = null;
		smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress()).messageHandler((context, from, to, data) -> {
			if (!accept)
				throw new RejectException(552, "mailbox full");
			mails.add(data);
		}).build();
		smtp.start();
		System.setProperty("jmk.smtp.host", "127.0.0.1");
		System.setProperty("jmk.smtp.port", String.valueOf(smtp.getPortAllocated()));
		// Deletes any leftover report, so that the exists check after a crash proves this test
		// wrote it.
		report = new File(CrashHandler.getFilePath() + CrashHandler.fileName);
		report.delete();
	}

	@After
	public void tearDown() {
		// Clears the properties and stops the server, so later tests do not send mail to a closed
		// port.
		System.clearProperty("jmk.smtp.host");
		System.clearProperty("jmk.smtp.port");
		smtp.stop();
	}

	private static void crash(String message) throws InterruptedException {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		worker.start();
		// Joining waits until the uncaught exception has been handled, so the report file exists
		// before the test checks it.
		worker.join();
	}

	@Test
	public void aCrashIsMailedAtTheNextStartThenDeleted() throws Exception {
		crash("测试崩溃");
		assertTrue(report.exists());
		Screens.loggedIn("13813000001", "abc123", "崩溃一");
		// Success means both that the mail arrived and that the report file was removed.
		Screens.until(() -> !mails.isEmpty() && !report.exists());
		MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mails.get(0)));
		assertTrue(mail.getSubject(), mail.getSubject().endsWith("错误报告"));
		Multipart parts = (Multipart) mail.getContent();
		assertTrue(parts.getBodyPart(0).getContent().toString().contains("电话：13813000001"));
		// The attachment name may be MIME-encoded, so it is decoded before comparing.
		assertEquals("crashlog.txt", MimeUtility.decodeText(parts.getBodyPart(1).getFileName()));
		String log = new String(parts.getBodyPart(1).getInputStream().readAllBytes(), UTF_8);
		assertTrue(log, log.contains("java.lang.IllegalStateException: 测试崩溃"));
	}

	@Test
	public void aReportThatCannotBeSentIsKept() throws Exception {
		accept = false;
		crash("未发出的崩溃");
		Screens.loggedIn("13813000002", "abc123", "崩溃二");
		// Waits for the failure message logged under the tag "log", because the send result is not
		// otherwise visible.
		Screens.until(() -> ShadowLog.getLogsForTag("log").stream().anyMatch(l -> l.msg.equals("发送失败")));
		assertTrue(report.exists());
	}
}
