/*
 * Hooks AWT event dispatch so that application-wide code can watch and intercept input. init
 * pushes a custom EventQueue that records the latest key, input and mouse events. When key
 * modifiers change, it dispatches a synthetic move or drag at the last mouse position. Key strokes
 * bound through the shared InputMap and ActionMap run their action and are consumed. Every other
 * event goes to the registered listeners first and then to normal dispatch.
 */
package jApp.utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

//基础信息 - 事件监听处理
public final class GlobalEventHook {
	/**
	 * Non-null once init has run, which keeps a second init from pushing another queue.
	 */
	private static EventQueueHook m_Hook;
	/**
	 * A key stroke maps here to an action key, which m_Actions maps to the Action to run.
	 */
	private static InputMap m_InputMap = new InputMap();
	

	private static ActionMap m_Actions = new ActionMap();
	private static AWTEvent m_LastEvent;
	private static InputEvent m_LastInputEvent;
	private static KeyEvent m_LastKeyEvent;
	private static MouseEvent m_LastMouseEvent;
	/**
	 * Listeners are called on the dispatching thread in the order added; one added twice is called
	 * twice.
	 */
	private static LinkedList<KeyListener> m_KeyListeners = new LinkedList<KeyListener>();
	private static LinkedList<MouseListener> m_MouseListeners = new LinkedList<MouseListener>();
	private static LinkedList<MouseMotionListener> m_MouseMotionListeners = new LinkedList<MouseMotionListener>();

	private GlobalEventHook() {
	}

	public static InputMap getInputMap() {
		return m_InputMap;
	}

	public static ActionMap getActionMap() {
		return m_Actions;
	}

	public static AWTEvent getLastEvent() {
		return m_LastEvent;
	}

	public static InputEvent getLastInputEvent() {
		return m_LastInputEvent;
	}

	public static KeyEvent getLastKeyEvent() {
		return m_LastKeyEvent;
	}

	public static MouseEvent getLastMouseEvent() {
		return m_LastMouseEvent;
	}

	public static void addKeyListener(KeyListener l) {
		m_KeyListeners.add(l);
	}

	public static void removeKeyListener(KeyListener l) {
		m_KeyListeners.remove(l);
	}

	public static void addMouseListener(MouseListener l) {
		m_MouseListeners.add(l);
	}

	public static void removeMouseListener(MouseListener l) {
		m_MouseListeners.remove(l);
	}

	public static void addMouseMotionListener(MouseMotionListener l) {
		m_MouseMotionListeners.add(l);
	}

	public static void removeMouseMotionListener(MouseMotionListener l) {
		m_MouseMotionListeners.remove(l);
	}

	/**
	 * Only the IDs handled here reach listeners, so wheel events, for example, go to none.
	 */
	private static void dispatchMouseEvent(MouseEvent me) {
		switch (me.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			for (MouseListener ml : m_MouseListeners)
				ml.mouseClicked(me);
			break;
		case MouseEvent.MOUSE_PRESSED:
			for (MouseListener ml : m_MouseListeners)
				ml.mousePressed(me);
			break;
		case MouseEvent.MOUSE_RELEASED:
			for (MouseListener ml : m_MouseListeners)
				ml.mouseReleased(me);
			break;
		case MouseEvent.MOUSE_MOVED:
			for (MouseMotionListener ml : m_MouseMotionListeners)
				ml.mouseMoved(me);
			break;
		case MouseEvent.MOUSE_ENTERED:
			for (MouseListener ml : m_MouseListeners)
				ml.mouseEntered(me);
			break;
		case MouseEvent.MOUSE_EXITED:
			for (MouseListener ml : m_MouseListeners)
				ml.mouseExited(me);
			break;
		case MouseEvent.MOUSE_DRAGGED:
			for (MouseMotionListener ml : m_MouseMotionListeners)
				ml.mouseDragged(me);
			break;
		}
	}

	private static void dispatchKeyEvent(KeyEvent ke) {
		switch (ke.getID()) {
		case KeyEvent.KEY_TYPED:
			for (KeyListener kl : m_KeyListeners)
				kl.keyTyped(ke);
			break;
		case KeyEvent.KEY_PRESSED:
			for (KeyListener kl : m_KeyListeners)
				kl.keyPressed(ke);
			break;
		case KeyEvent.KEY_RELEASED:
			for (KeyListener kl : m_KeyListeners)
				kl.keyReleased(ke);
			break;
		}
	}

	/**
	 * Posts a move at the last mouse position, so listeners can recompute state without the mouse
	 * moving. It becomes a drag when buttons 1–3 are held in the last input event, which may be a
	 * key event. The event is queued, not dispatched at once.
	 */
	private static void fakeMouseNotMovedEvent() {
		if (m_LastMouseEvent == null)
			return;
		int em = m_LastInputEvent.getModifiersEx();
		boolean down = (em & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0;
		m_Hook.postEvent(new MouseEvent((Component) m_LastMouseEvent.getSource(), down ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED, m_LastMouseEvent.getWhen(), m_LastMouseEvent.getModifiers(), 
				m_LastMouseEvent.getX(), m_LastMouseEvent.getY(), 0, false, 0));
	}

	public static void postMouseNotMovedEvent() {
		fakeMouseNotMovedEvent();
	}

	public static void init() {
		if (m_Hook == null){
			m_Hook = new EventQueueHook();
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(m_Hook);
		}
	}
	
	private static class EventQueueHook extends EventQueue {
		@Override
		protected void dispatchEvent(AWTEvent event) {
			// On the first key event, or one whose modifiers differ from the previous key event, a
			// synthetic move or drag is built. It uses the last mouse position and the key's
			// modifiers, so pressing Shift while hovering updates hover state.
			MouseEvent fakedEvent = null;
			if (event instanceof KeyEvent) {
				KeyEvent keyEvent = (KeyEvent) event;
				if ((m_LastKeyEvent == null || keyEvent.getModifiers() != m_LastKeyEvent.getModifiers()) && m_LastMouseEvent != null) {
					int em = m_LastMouseEvent.getModifiersEx();
					boolean down = (em & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0;
					fakedEvent = new MouseEvent((Component) m_LastMouseEvent.getSource(), down ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_MOVED, keyEvent.getWhen(), keyEvent.getModifiers(), m_LastMouseEvent.getX(), m_LastMouseEvent.getY(), 0, false, 0);
				}
			}
			// The getters must already show the current event when the action or listeners below
			// run.
			if (event instanceof KeyEvent)
				m_LastKeyEvent = (KeyEvent) event;
			if (event instanceof InputEvent)
				m_LastInputEvent = (InputEvent) event;
			if (event instanceof MouseEvent)
				m_LastMouseEvent = (MouseEvent) event;
			// The synthetic event goes straight to normal dispatch. It skips the listener fan-out
			// and is not recorded as the last mouse event.
			if (fakedEvent != null)
				super.dispatchEvent(fakedEvent);
			// A bound, enabled action consumes the key. Listeners and normal dispatch never see
			// the key, and m_LastEvent keeps its old value. The command string is the action key
			// only when that key is a String.
			if (event instanceof KeyEvent) {
				KeyEvent keyEvent = (KeyEvent) event;
				KeyStroke ks = KeyStroke.getKeyStrokeForEvent((KeyEvent) event);
				Object actionKey = m_InputMap.get(ks);
				if (actionKey != null) {
					Action action = m_Actions.get(actionKey);
					if (action != null && action.isEnabled()) {
						String actionString = null;
						if(actionKey instanceof String)
							actionString = (String) actionKey;
						action.actionPerformed(new ActionEvent(event.getSource(), event.getID(), actionString, ((KeyEvent) event).getModifiers()));
						return;
					}
				}
			}
			
			if (event instanceof KeyEvent)
				dispatchKeyEvent(m_LastKeyEvent);
			if (event instanceof MouseEvent)
				dispatchMouseEvent(m_LastMouseEvent);
			// This is set after the listeners run, so during their callbacks getLastEvent still
			// returns the previous event.
			m_LastEvent = event;
			super.dispatchEvent(event);
		}
	}
}
