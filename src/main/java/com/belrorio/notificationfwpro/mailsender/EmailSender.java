package com.belrorio.notificationfwpro.mailsender;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrorio.notificationfwpro.dao.DBHelper;
import com.belrorio.notificationfwpro.dao.EmailDAO;
import com.belrorio.notificationfwpro.model.Email;
import com.belrorio.notificationfwpro.util.Globals;
import com.sun.mail.util.MailConnectException;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the pending emails, oldest first, from the chosen Gmail account over SMTP with its OAuth
 * token (SASL XOAUTH2). The SMTP host and port are the smtp_host and smtp_port preferences. While
 * it runs, email_processing_system_available is false.
 */
public class EmailSender extends AsyncTask<Void, Void, Integer> {
	public static final String TAG = "EmailSender";
	private Context mContext;

	public EmailSender(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		Globals.savePreferences("email_processing_system_available",false,"preferences",mContext);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		EmailDAO emailDao = new EmailDAO(mContext);
		String user = AuthPreferences.getUser(mContext);
		String token = AuthPreferences.getToken(mContext);
		Properties props = new Properties();
		props.put("mail.smtp.host", Globals.loadStringPreferences("smtp_host","preferences", mContext ,"smtp.gmail.com"));
		props.put("mail.smtp.port", String.valueOf(Globals.loadIntPreferences("smtp_port","preferences", mContext ,587)));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
		props.put("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props);
		Email email;
		while (!isCancelled() && (email = emailDao.getEmailToSend()) != null) {
			try {
				MimeMessage message = new MimeMessage(session);
				message.setFrom(new InternetAddress(user));
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(email.getEmail()));
				message.setSubject(email.getSubject());
				message.setText(email.getText());
				Transport.send(message, user, token);
				emailDao.deleteEmail(email);
				Globals.sendGenericBroadcast(mContext, "com.belrorio.notificationfwpro.DELETE_EMAIL", null);
			} catch (MailConnectException e) {
				// The server can't be reached: the email stays pending for the next try.
				Log.e(TAG, "SMTP server unreachable", e);
				break;
			} catch (MessagingException e) {
				Log.e(TAG, "Email refused", e);
				emailDao.updateEmail(-1, email.get_id(), DBHelper.COLUMN_EMAIL_ERROR);
			}
		}
		int pendingEmails = emailDao.getPendingEmailsCount();
		emailDao.close();
		return pendingEmails;
	}

	@Override
	protected void onPostExecute(Integer pendingEmails) {
		EmailProcessingHelper.restartSession(mContext, pendingEmails);
	}
}
