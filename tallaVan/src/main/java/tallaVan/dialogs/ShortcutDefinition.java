/*
 * Holds one action's keyboard binding: the object identifying the action, its name key, the key
 * stroke (null when unset) and whether it acts as a momentary button.
 */
package tallaVan.dialogs;

import java.io.Serializable;

import javax.swing.KeyStroke;

public class ShortcutDefinition implements Serializable {
	public Object m_Reference;
	public String m_Name;
	public KeyStroke m_KeyStroke;
	public boolean m_Momentary; // true when used as momentary button

	/**
	 * Field-by-field copy, used by the shortcuts table so that edited rows become new objects.
	 */
	public ShortcutDefinition(ShortcutDefinition sc) {
		m_Reference = sc.m_Reference;
		m_Name = sc.m_Name;
		m_KeyStroke = sc.m_KeyStroke;
		m_Momentary = sc.m_Momentary;
	}

	public ShortcutDefinition(Object ref, String nam, KeyStroke ks, boolean m) {
		m_Reference = ref;
		m_Name = nam;
		m_KeyStroke = ks;
		m_Momentary = m;
	}
}
