/*
 * Lets the user edit the registration key in a modal dialog, saves it into the application's
 * config parameters and validates it. Validation decrypts the stored key into the static
 * plainText, and the static getters read its <name='value'> fields. So checkRegistration must run
 * before getRegisrationValue, getExpires or hasExpired give anything beyond empty or fallback
 * results. A key passes only if its reg field is "ok" and its ver field is an integer from 100 to
 * 109.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.RegistrationChipher;

import tallaVan.tallaVanApplication;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class RegistrationDialog extends ModalDialog {

	private tallaVanApplication application;
	private JTextPane textPane;
	static String plainText; // decrypted version of key

	public RegistrationDialog(tallaVanApplication application) {
		super(null, "tallaVan Registration");
		this.application = application;
		JPanel cp = PartFactory.createVerticalBox();
		JPanel cp1 = PartFactory.createVerticalBox(Application.I18N("TALLAVAN_REGISTRATION_KEY"));
		cp.add(cp1);
		textPane = new JTextPane();
		textPane.setText((String)application.m_ConfigParameters.m_RegistrationKey.getValue());
		Dimension d = new Dimension(300, 200);
		textPane.setMinimumSize(d);
		textPane.setPreferredSize(d);
		cp1.add(textPane);
		cp.add(RegistrationDialog.createOkCancelPanel(this));
		setContent(cp);

	}

	@Override
	public int showDialog() {
		super.showDialog(application.getActiveDocument().getActiveWindow());
		if (this.getReturnValue() == 0) {
			// Stored first because checkRegistration reads the key from the config, not from the
			// text pane.
			application.m_ConfigParameters.m_RegistrationKey.setValue(textPane.getText());	// store value
			boolean ok = checkRegistration();
			String message;
			if (ok) {
				message = Application.I18N("TALLAVAN_REGISTRATION_SUCCESFULL");
			} else {
				message = "Registration Key Invalid";
			}
			application.showInfoMessage(message,
					Application.I18N("TALLAVAN_REGISTRATION" ) );
		}
		return this.getReturnValue();
	}

	static public String getRegisrationValue(String type) {
		// For type "ver" the key is "<ver='" (6 chars); in <ver='105'> the value starts 6 past its
		// index and ends before the next "'>", giving "105".
		String key = "<" + type+ "='";
		int klen = key.length();

		if (plainText == null) {
			return "";
		}

		int si = plainText.indexOf(key);
		if (si >= 0) {
			si += klen;
			int ei = plainText.indexOf("'>", si);
			// An empty value, where si equals ei, or a missing "'>", where ei is -1, gives the
			// empty result.
			if (si < ei) {
				return plainText.substring(si, ei);
			}
		}

		return "";

	}


	public boolean checkRegistration() {
		try {
			String text = (String)application.m_ConfigParameters.m_RegistrationKey.getValue();
			RegistrationChipher.setChipperKey("REGISTRATION_CIPHER_KEY_PLACEHOLDER");
			plainText = RegistrationChipher.decryptText(text);
			
			if (!getRegisrationValue("reg").equals("ok")) {
				return false;
			}
			
			// An empty or non-numeric ver throws NumberFormatException, which is caught below and
			// counts as invalid.
			int ver = Integer.parseInt(getRegisrationValue("ver"));
			if (ver < 100 || ver >= 110) {
				return false;
			}

			return true;

		} catch (Exception e) {
			return false;
		}
	}

	static public Date getExpires() {
		Calendar cal = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
		    String dstr = getRegisrationValue("exp");
			// No exp field, or no decryption yet, falls back to a fixed date; a parse failure
			// leaves the result null.
			if (dstr.length()==0) {
				dstr = "20201231";
			}
			date = format.parse(dstr );
		} catch (Exception e1) {
			System.out.println(e1.getMessage());
			e1.printStackTrace();
		}
		return date;
	}

	static public boolean hasExpired() {
		Date exp = getExpires();
		Date now = new Date();
		if (exp.compareTo(now)<0) {
			return true;
		}
		return false;
	}

	
}
