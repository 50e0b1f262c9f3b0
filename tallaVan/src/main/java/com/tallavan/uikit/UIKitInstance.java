/*
 * Builds widgets through a replaceable factory and binds each one both ways to a Variable. A
 * widget's listener validates and stores a new value, and an observer on the variable pushes each
 * change back into the widget, so widgets sharing a variable stay in step. Changes made through
 * setVariableValue are logged in an undo list that dialogOpened and dialogClosed push and pop, so
 * a cancelled dialog can put old values back. Text fields pick a Format from the value's type,
 * parse input with it and cast the result back to that type. Derived variables (concat, multiply,
 * divide) recompute from their sources and re-fire when either source changes.
 */
package com.tallavan.uikit;

import tallaVan.tallaVanApplication;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shared binding state is held in static fields, so the factory, default formats, error handler
 * and undo stack apply to every widget in the process.
 */
public class UIKitInstance {
	/**
	 * These three defaults are read by getFormatter on each call; while one is null, getFormatter
	 * builds its own fallback instead.
	 */
	private static Format m_DefaultFloatFormat ;
	private static Format m_DefaultIntegerFormat ;
	private static Format m_DefaultFormat ;
	/**
	 * Widget, button and layout builders create through this factory, so the factory assigned
	 * before they run decides what kind of widget they return.
	 */
	public static WidgetFactory m_Factory = new SwingWidgetFactory();
	/**
	 * Saves the undo list of each enclosing dialog while a nested one is open; the bottom entry is
	 * the null that stands for no dialog at all.
	 */
	private static LinkedList<LinkedList<VariableValue>> m_UndoStack = new LinkedList<LinkedList<VariableValue>>();
	/**
	 * Old values recorded since the innermost dialog opened; null whenever no dialog is open.
	 */
	private static LinkedList<VariableValue> m_UndoList;
	/**
	 * Applies to Double and Float values; passing null brings back the built-in "0.0000" pattern.
	 */
	public static void setDefaultFloatFormat(Format format) {
		m_DefaultFloatFormat=format;
	}
	/**
	 * Applies to every other Number type; passing null brings back the built-in "0" pattern.
	 */
	public static void setDefaultInteger(Format format) {
		m_DefaultIntegerFormat = format ;
	}
	/**
	 * Applies to non-numeric values, null included; passing null brings back the pass-through
	 * Format.
	 */
	public static void setDefaultFormat(Format format) {
		m_DefaultFormat = format;
	}
	/**
	 * Two nulls are equal and one null is not; two non-null values must be of exactly the same
	 * class, so Integer 2 against Long 2 throws IllegalArgumentException rather than returning
	 * false.
	 */
	private static boolean isEqual(Object v1, Object v2) {
		if ( v1 != null && v2 != null && v1.getClass() != v2.getClass()) {
			throw new IllegalArgumentException("Uncompareble object types "+v1.getClass().getSimpleName()+"("+v1+"),"+v2.getClass().getSimpleName()+"("+v2+")") ;
		}
		return (v1 != null && v1.equals(v2)) || v1 == v2 ;
	}
	/**
	 * Default reaction to a rejected text-field entry: beeps, then shows a dialog over the field.
	 * For exceptions other than InvalidValueException, the message is prefixed with the exception
	 * class and the file and line of its top stack frame.
	 */
	public  static ErrorHandler m_ErrorHandler = new ErrorHandler() {

		@Override
		public void handleException(com.tallavan.uikit.TextField c, Exception e,
				Variable v, Object val) {
			Toolkit.getDefaultToolkit().beep();
			String str = "" ;
			if ( e instanceof Variable.InvalidValueException == false ) {
				StackTraceElement el = e.getStackTrace()[0] ;
				str = "Exception: "+e.getClass().getSimpleName()+" at "+el.getFileName()+":"+el.getLineNumber()+"\n" ;
			}
			str += e.getMessage() ;
			// The field passed in must be an AWT Component for this cast to succeed.
			JOptionPane.showMessageDialog((Component) c, str, "", JOptionPane.PLAIN_MESSAGE) ;
		}
	} ;
	/**
	 * The handler is static, so this replaces it for all text fields; each field reads it at the
	 * moment an error happens.
	 */
	public void setErrorHandler(ErrorHandler handler) {
		m_ErrorHandler = handler ;
	}
	public ErrorHandler getErrorHandler() {
		return m_ErrorHandler ;
	}
	/**
	 * Records the variable's old value in the open dialog's undo list, if there is one, before
	 * applying the change. Outside a dialog m_UndoList is null and only the value is set.
	 */
	public static void setVariableValue(Variable v, Object value) {
		if ( m_UndoList != null ) {
			m_UndoList.addLast(new VariableValue(v, v.getValue())) ;
		}
		v.setValue(value) ;
	}
	/**
	 * Each call must be matched by one dialogClosed. The current list (null at top level) is
	 * pushed and an empty one is started, so a nested dialog's changes stay apart from its
	 * parent's.
	 */
	public static void dialogOpened() {
		m_UndoStack.add(m_UndoList) ;
		m_UndoList = new LinkedList<VariableValue>() ;
	}
	public static void dialogClosed(boolean ok) {
		// On cancel the recorded old values are set again, newest first, so the oldest entry is
		// applied last. On OK nothing is replayed. Either way, the enclosing dialog's list is restored
		// first, so changes the replay causes are recorded there, not in the list being walked.
		LinkedList<VariableValue> list = m_UndoList ;
		// LinkedList.removeLast throws NoSuchElementException if this runs more often than
		// dialogOpened.
		m_UndoList = m_UndoStack.removeLast() ;
		if ( ok == false ) {
			for ( Iterator<VariableValue> it = list.descendingIterator() ; it.hasNext() ; ) {
				VariableValue cell = it.next() ;
				// Restores through setValue directly rather than setVariableValue, so the restore
				// is not itself logged.
				cell.m_Variable.setValue(cell.m_Value) ;
			}
		} 
		
	}
	// marker: a toggle button without an unset value just re-fires its variable when clicked again
	static final Object NO_UNSET = new Object() ;

	/**
	 * Wraps the fixed text in a SimpleVariable so both overloads share one binding path.
	 */
	public static Label newLabel(String text) {
		return newLabel(new SimpleVariable(text)) ;
	}
	public static Label newLabel(Variable text) {
		// The label is created empty; its text is written by the observer that connect adds, each
		// time text changes.
		final Label lab = m_Factory.createLabel("") ;
		connect(lab,text) ;
		return lab ;
	}
	/**
	 * One-way binding: the label shows text.getValue().toString(), so a null value would throw a
	 * NullPointerException in the observer.
	 */
	public static void connect(final Label lab, final Variable text) {
		text.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				lab.setText(text.getValue().toString()) ;
			}
		});
	}
	
	/**
	 * Items alternate display text and stored value. For example ("A",1,"B",2) gives texts [A,B]
	 * and values [1,2]. An odd count such as 5 gives nValues 2, and since 5 != 4 the method
	 * throws.
	 */
	public static ComboBox newComboBox(Variable v, Object... items) {
		int nValues = items.length/2 ;
		if (  items.length != nValues*2 ) {
			throw new IllegalArgumentException("Uneven number of items and values") ;
		}
		Object text[] = new Object[nValues] ;
		Object val[] = new Object[nValues] ;
		for ( int i = 0 ; i < nValues ; i++) {
			text[i] = items[i*2+0] ;
			val[i] = items[i*2+1] ;
		}
		return newComboBox(v,text,val) ;
	}
	/**
	 * Values may be null, in which case connect treats the items themselves as the stored values.
	 */
	public static ComboBox newComboBox(Variable v, Object[] items, Object[] values) {
		ComboBox cb = m_Factory.craeteComboBox(items) ;
		connect(cb, v, items, values) ;
		return cb;
	}
	/**
	 * Maps by index: entry i shows items[i] and stands for tvalues[i], so both arrays must be at
	 * least items.length long.
	 */
	public static void connect(final ComboBox cb, final Variable v, final Object[] items, Object[] values) {
		final Object tvalues[] =  (values == null ? items : values) ; 
		final Object valvalues[] = tvalues ;
		v.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				Object currentVariable = v.getValue();
				// Selects the first index whose value equals the variable; when nothing matches,
				// the current selection is left as it was.
				for (int i = 0 ; i < items.length ; i++ ) {
					if ( isEqual(currentVariable,valvalues[i]) ) {
						cb.setSelectedIndex(i) ;
						break ;
					}
				}
			}
		});
		cb.addActionListener(new ActionListener() {
			@Override
			public void onAction() {
				// If validate throws, setVariableValue is never reached and the variable keeps its
				// old value.
				Object newVal = valvalues[cb.getSelectedIndex()] ;
				v.validate(newVal) ;
				setVariableValue(v, newVal) ;
			}
		});
	}
	/**
	 * Stores Boolean.TRUE when checked and Boolean.FALSE when not.
	 */
	public static CheckBox newCheckBox(Variable v, String text) {
		return newCheckBox(v, text, Boolean.TRUE, Boolean.FALSE) ;
	}
	public static CheckBox newCheckBox(Variable v, Variable text) {
		return newCheckBox(v, text, Boolean.TRUE, Boolean.FALSE) ;
	}
	public static CheckBox newCheckBox(Variable v, String text, Object onV, Object offV) {
		return newCheckBox(v, new SimpleVariable(text), onV, offV) ;
	}
	public static CheckBox newCheckBox(Variable v, Variable text, Object onV, Object offV) {
		final CheckBox cb = m_Factory.createCheckBox("") ;
		connect(cb, v, text, onV, offV) ;
		return cb ;
	}

	public static void connect(final CheckBox cb, final Variable v, final Variable text, final Object onV, final Object offV) {
		cb.addActionListener(new ActionListener() {
			@Override
			public void onAction() {
				// Toggles on the variable's value, not on the box's state. A value equal to onV
				// becomes offV; anything else, including null or a third value, becomes onV.
				Object newVal = isEqual(v.getValue() , onV ) ? offV : onV ; 
				v.validate(newVal) ;
				setVariableValue(v, newVal) ;
			}
		});
		v.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				// Shown checked exactly when the value equals onV.
				cb.setSelected(isEqual(v.getValue() , onV)) ; 
			}
		});
		text.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				cb.setText(text.getValue().toString()) ;
			}
		});
	}
	public static RadioButton newRadioButton(Variable v, String text, Object setValue) {
		return newRadioButton(v, new SimpleVariable(text), setValue) ;
	}
	
	public static RadioButton newRadioButton(Variable v, Variable text, Object setValue) {
		final RadioButton rb = m_Factory.createRadioButton("") ;
		connect(rb, v, text, setValue) ;
		return rb ;
	}
	/**
	 * Each radio button owns one setValue. Buttons on the same variable act as a group because
	 * every button's observer deselects it when v holds another value.
	 */
	public static void connect(final RadioButton rb, final Variable v, final Variable text, final Object setValue) {
		rb.addActionListener(new ActionListener() {
			@Override
			public void onAction() {
				// A click only ever assigns setValue; a radio button has no unset value.
				setVariableValue(v, setValue); 
				// a click on the selected button clears it, and an unchanged value notifies nobody
				rb.setSelected(true) ;
			}
		});
		v.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				rb.setSelected(isEqual(v.getValue() , setValue)) ; 
			}
		});
		text.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				rb.setText(text.getValue().toString()) ;
			}
		});
	}
	/**
	 * No unset value is given, so NO_UNSET is passed and a second click leaves the value as it is.
	 */
	public static ToggleButton newToggleButton(Variable v, String text, Object setValue) {
		return newToggleButton(v, text, setValue,NO_UNSET) ;
	}
	public static ToggleButton newToggleButton(Variable v, String text, Object setValue, Object unsetValue) {
		return newToggleButton(v, new SimpleVariable(text), setValue, unsetValue) ;
	}
	public static ToggleButton newToggleButton(Variable v, Variable text, Object setValue) {
		return newToggleButton(v, text,setValue, NO_UNSET) ;
	}
	public static ToggleButton newToggleButton(Variable v, Variable text, Object setValue, Object unsetValue) {
		// A null layout and zero bounds are passed to the factory, as newButton(String) also does.
		return newToggleButton(null,0,0,0,0,v, text, setValue, unsetValue) ;
	}
	public static ToggleButton newToggleButton(String layout, int x, int y, int w, int h, Variable v, String text, Object setValue) {
		return newToggleButton(layout, x, y, w, h, v, new SimpleVariable(text), setValue, NO_UNSET) ;
	}
	public static ToggleButton newToggleButton(String layout, int x, int y, int w, int h, Variable v, String text, Object setValue, Object unsetValue) {
		return newToggleButton(layout, x, y, w, h, v, new SimpleVariable(text), setValue, unsetValue) ;
	}
	public static ToggleButton newToggleButton(String layout, int x, int y, int w, int h,  Variable v, Variable text, Object setValue, final Object unsetValue) {
		// Unlike the other builders, this one reads the first caption from text right away, so
		// text must hold a non-null value when the button is created.
		final ToggleButton rb = m_Factory.createToggleButton(layout, x, y, w, h ,text.getValue().toString()) ;
		connect(rb, v, text, setValue, unsetValue) ;
		return rb ;
	}
	public static void connect(final ToggleButton rb, final Variable v, final Variable text, final Object setValue, final Object unsetValue) {
		rb.addActionListener(new ActionListener() {
			@Override
			public void onAction() {
				// Three cases on a click. If the value differs from setValue, it is set. If it is
				// equal and an unset value was given, unsetValue is stored. If it is equal and
				// none was given, observers are only re-notified, so the button is shown selected
				// again.
				if ( isEqual(v.getValue(),setValue) == false ) {
					setVariableValue(v, setValue); 
				} else if ( unsetValue != NO_UNSET ) {
					setVariableValue(v, unsetValue) ;
				} else {
					v.fireChangeEvent() ;
				}
			}
		});
		v.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				rb.setSelected(isEqual(v.getValue() , setValue)) ; 
			}
		});
		text.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				rb.setText(text.getValue().toString()) ;
			}
		});
		
	}
	
	/**
	 * One Format is chosen from the current value's type and is used both for display (wrapped in
	 * a variable) and for parsing.
	 */
	public static TextField newTextField(Variable v, float size, int align , int lines) {
		Object val = v.getValue() ; 
		return newTextField(v, size, align, lines, new SimpleVariable(getFormatter(val)), getFormatter(val)) ;
	}
	/**
	 * Two DecimalFormats are built from the same pattern, one to display and one to parse; an
	 * invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException.
	 */
	public static TextField newTextField(Variable v, float size, int align , String fstr) {
		v.getValue() ; 
		return newTextField(v, size, align, new DecimalFormat(fstr),new DecimalFormat(fstr)) ;
	}
	public static TextField newTextField(Variable v, float size, int align ) {
		Object val = v.getValue() ;
		return newTextField(v, size, align, getFormatter(val), getFormatter(val)) ;
	}
	
	public static TextField newTextField(Variable v, float size, int align, final Format format, Format parseFormat) {
		return newTextField(v, size, align, 1, new SimpleVariable(format), parseFormat) ;
	}
	
	/**
	 * The numeric flag is taken from the value at creation time. A null v gives an unbound field
	 * with empty text.
	 */
	public static TextField newTextField(Variable v, float size, int align, 
			int lines , Variable pformat, Format parseFormat) {
		boolean isnumeric = false ;
		if ( v != null ) {
			if ( v.getValue() instanceof Number ) {
				isnumeric = true ;
			}
		}
		
		final TextField tf = m_Factory.createTextField("", size , align, lines, isnumeric) ; 
		if ( v != null ) {
			try {
				// Here pformat must hold a Format, not a pattern String, or the cast fails. Any
				// failure is only printed, the field stays blank and binding still goes ahead.
				tf.setFieldText( ((Format)pformat.getValue()).format(v.getValue())) ;
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			connect(tf, v, pformat, parseFormat) ;
		}
		return tf;
	}
	public static void connect(final TextField tf, final Variable v, final Variable pformat, final Format parseFormat) {
		// An anonymous object acts as a closure: its fields hold state shared by the listeners its
		// initializer registers.
		new Object() {
			// Text last written by updateField. updateValue ignores field text equal to it, so
			// losing focus without an edit stores nothing.
			String prevValue ;
			// Set only by the pformat observer; a String value there is taken as a DecimalFormat
			// pattern.
			Format format ;
			{
				pformat.addObserver(new VariableObserver() {
					@Override
					public void valueChanged(Variable changedVariable) {
						Object val = pformat.getValue() ; 
						if ( val instanceof String) {
							format = new DecimalFormat(val.toString()) ;
						} else {
							format = (Format) val ;
						}
						updateField() ;
					}
				});
				// Pressing enter (the action) and losing focus both commit the typed text through
				// the same path.
				tf.addActionListener(new ActionListener() {
					@Override
					public void onAction() {
						updateValue() ;
					}
				});
				v.addObserver(new VariableObserver() {
					@Override
					public void valueChanged(Variable changedVariable) {
						updateField() ;
					}
				});
				v.addObserver(new VariableObserver() {
					@Override
					public void valueChanged(Variable changedVariable) {
						updateField() ;
					}
				});
				tf.addFocusListener(new FocusListener() {
					@Override
					public void focusLost() {
						updateValue() ;
					}
					@Override
					public void focusGained() {
						tf.selectAll() ;			
					}
				});
			}
			void updateField() {
				Object oval = v.getValue() ;
				// A null value leaves both the field text and prevValue unchanged.
				if ( oval != null ) {
					prevValue = format.format(oval);
					tf.setFieldText(prevValue) ;
				}
			}
			void updateValue() {
				String str = tf.getFieldText() ;
				if ( str.equals(prevValue) == false ) {
					try {
						Object val = null ;
						// An explicit parseFormat takes priority over the display format, so input
						// may be read with a different pattern than the one shown.
						Format pfor = parseFormat != null ? parseFormat : format ;  
						try {
							val = pfor.parseObject(str); 
						} catch ( ParseException pe ) {
							throw new Variable.InvalidValueException("Bad value entered"); 
						}
						// The steps run in order: cast to the current value's type, validate, then
						// store. A throw at any step skips the rest and lands in the catch.
						val = castToType(v.getValue(), val);
						v.validate(val);
						setVariableValue(v , val);
						tf.selectAll();
					} catch (Exception exp) {
						// The field is reset to the current value before the handler runs, so the
						// rejected text does not stay on screen; the handler gets that text as
						// val.
						updateField() ;	
						tf.selectAll() ;			
						m_ErrorHandler.handleException(tf, exp,v,str);
					}	
				}
			}
		};
	}
	/**
	 * Chooses by runtime type. Double or Float gets the float default or "0.0000", so 2.5 shows as
	 * 2.5000. Any other Number gets the integer default or "0", so 7L shows as 7. Anything else,
	 * null included, gets the general default or the pass-through Format.
	 */
	public static Format getFormatter(Object value) {
		if ( value instanceof Number ) {
			if ( value instanceof Double || value instanceof Float) {
				if ( m_DefaultFloatFormat != null ) {
					return m_DefaultFloatFormat;
				}
				// A new DecimalFormat is built on each call, so callers never share this instance.
				return new DecimalFormat("0.0000") ;
			} else {
				if ( m_DefaultIntegerFormat != null ) {
					return m_DefaultIntegerFormat ;
				}
				return new DecimalFormat("0") ;
			}
		}	
		if ( m_DefaultFormat != null ) {
			return m_DefaultFormat ;
		}
		// plain pass-through: formats with toString() and parses to the text itself
		return new Format() {
			@Override
			public Object parseObject(String source) throws ParseException {
				return source ;
			}
			@Override
			public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
				toAppendTo.append(obj.toString()) ;
				return toAppendTo ;
			}
			@Override
			public Object parseObject(String source, ParsePosition pos) {
				return source ;
			}
		} ;
	}
	// converts the parsed number to the type of the current value, rejecting lossy conversions
	private static Object castToType(Object seed, Object val) {
		// Non-numeric seeds return val unchanged. A numeric seed needs val to be a Number, or the
		// cast on the next line throws ClassCastException.
		if ( seed instanceof Number ) {
			Number num = (Number) val ;
			if ( seed instanceof Double ) {
				val = new Double(num.doubleValue());
			} else if ( seed instanceof Integer) {
				val = new Integer(num.intValue()) ;
			} else if ( seed instanceof Float) {
				val = new Float(num.floatValue());
			} else if ( seed instanceof Byte) {
				val = new Byte(num.byteValue());
			} else if ( seed instanceof Short) {
				val = new Short(num.shortValue());
			} else if ( seed instanceof Long) {
				val = new Long(num.longValue());
			} else  {
				throw new IllegalArgumentException("Unsupported Number type: "+seed.getClass().getSimpleName()) ;
			}
			// Round-trip check through double. For an Integer seed, 3.0 becomes 3 and passes,
			// while 2.5 becomes 2 and is rejected. For a Byte seed, 300 wraps to 44 and is
			// rejected as well.
			if ( num.doubleValue() !=  ((Number) val).doubleValue() ) {
				throw new IllegalArgumentException("Value entered "+num+" cannot be represented as "+seed.getClass().getSimpleName()) ;
			}
		} 
		return val ;
	}
	/**
	 * Wraps the constant in a NumericVariable whose getValue always returns it, so the
	 * variable-by-variable divide can be reused.
	 */
	public static NumericVariable divide(Variable v, final Number value) {
		return divide(v, new NumericVariable(value) {
			@Override
			public void setValue(Object arg0) {
				throw new IllegalArgumentException("should never be called") ;
			}
			@Override
			public Object getValue() {
				return value ;
			}
			
		}) ;
	}
	/**
	 * Plain Strings are replaced by SimpleVariables inside the passed array itself. Every other
	 * entry must already be a SimpleVariable for the casts in the helper. The chain nests to the
	 * right, so (a, v, b) becomes concat(a, concat(v, b)).
	 */
	public static Variable concat(Object... components) {
		if ( components == null || components.length < 1 ) {
			throw new IllegalArgumentException("atleast two arguments required") ;
		}
		for ( int i = 0 ; i < components.length ; i++) {
			if ( components[i] instanceof String ) {
				components[i] = new SimpleVariable(components[i]) ;
			}
		}
		return concat(0,components) ;
		
	}
	/**
	 * Recurses from index to the end of the array; when one element remains, it is returned as it
	 * is.
	 */
	private static Variable concat(int index, Object... components) {
		if (components.length-index < 1) {
			throw new IllegalArgumentException("atleast one arguments required") ;
		}
		if ( components.length-index == 1 ) {
			return (SimpleVariable) components[index] ;
		} else {
			return concat((SimpleVariable) components[index] , concat(index+1, components)) ;
		}
	}
	/**
	 * Derived text for reading only. getValue joins both current values on every read and caches
	 * nothing. A change in either source re-fires nv so its observers read the new string.
	 */
	public static Variable concat(Variable v1, Variable v2) {
		final Variable v1f = v1 ;
		final Variable v2f = v2 ;
		// The "" seed is not returned by getValue, because getValue is overridden.
		final SimpleVariable nv = new SimpleVariable("") {
			
			@Override
			public void setValue(Object arg0) {
				throw new IllegalArgumentException("should never be called") ;
			}
			@Override
			public Object getValue() {
				return v1f.getValue().toString()+v2f.getValue().toString() ;
			}
			
		} ;
		v2.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				nv.fireChangeEvent(); 
			}
		});
		v1.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				nv.fireChangeEvent(); 
			}
		});
		return nv ;
	}
	/**
	 * Derived value v/uv as a double, readable and writable. Reading divides; writing x stores x
	 * times uv back into v. For example, v=500 and uv=1000 reads 0.5, and writing 2 sets v to
	 * 2000.0. A zero uv makes reads Infinity or NaN.
	 */
	public static NumericVariable divide(Variable v, Variable uv) {
		final Variable uvf = v ;
		final Variable v2f = uv ;
		final NumericVariable nv = new NumericVariable(0d) {
			
			@Override
			public void setValue(Object arg0) {
				uvf.setValue( ((Number) arg0).doubleValue()*((Number) v2f.getValue()).doubleValue()); 
			}
			@Override
			public Object getValue() {
				return ((Number)uvf.getValue()).doubleValue()/((Number) v2f.getValue()).doubleValue() ;
			}
			
		} ;
		uv.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				nv.fireChangeEvent(); 
			}
		});
		v.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				nv.fireChangeEvent(); 
			}
		});
		return nv ;
	}
	/**
	 * Argument order does not matter; this forwards to the variable-first overload.
	 */
	public static NumericVariable multiply(double value, Variable variable) {
		return multiply(variable, value) ;
	}
	public static NumericVariable multiply(Variable v, double value) {
		return multiply(v, new NumericVariable(value)) ;
	}
	/**
	 * The inverse of divide: reading gives v times uv, and writing x sets v to x/uv. For example,
	 * v=3 and uv=2 reads 6.0, and writing 10 sets v to 5.0.
	 */
	public static NumericVariable multiply(Variable v, Variable uv) {
		final Variable uvf = v ;
		final Variable v2f = uv ;
		final NumericVariable nv = new NumericVariable(0d) {
			
			@Override
			public void setValue(Object arg0) {
				uvf.setValue( ((Number) arg0).doubleValue()/((Number) v2f.getValue()).doubleValue()); 
			}
			@Override
			public Object getValue() {
				return ((Number)uvf.getValue()).doubleValue()*((Number) v2f.getValue()).doubleValue() ;
			}
			
		} ;
		uv.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				nv.fireChangeEvent(); 
			}
		});
		v.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				nv.fireChangeEvent(); 
			}
		});
		return nv ;
	}
	public static Layout newLayout() {
		return newLayout(false,null, "") ;
	}
	public static Layout newTitledLayout(String title) {
		return newLayout(true,title,"") ;
	}
	public static Layout newLayout(String constraints) {
		return newLayout(false, null, constraints) ;
	}
	public static Layout newLayout(boolean border) {
		return newLayout(border, null, "") ;
	}
	public static Layout newTitledLayout(String title, String constraints) {
		return newLayout(true, title, constraints) ;
	}
	public static Layout newLayout(boolean border, String title) {
		return newLayout(border, title, "") ;
	}
	/**
	 * Constraints always start with zero insets and no visual padding, and the caller's are
	 * appended, so "wrap 2" gives "insets 0,novisualpadding,wrap 2". A null is treated as empty.
	 */
	public static Layout newLayout(boolean border, String title, String constraints) {
		if ( constraints == null ) {
			constraints = "" ;
		}
		String allConst = "insets 0,novisualpadding" ;
		if ( constraints.length() > 0 ) {
			allConst += ","+constraints ;
		}
		return m_Factory.createLayout(border, title, allConst) ;
	}
	/**
	 * Demo panel: one numeric variable is shown by a text field, two toggle buttons and a combo
	 * box, and two check boxes on one boolean enable or disable the button. The panel becomes the
	 * factory's root widget.
	 */
	public static void test() {
		Variable num = new NumericVariable(1, 0,4) ;
		Variable bool = new SimpleVariable(false, false, true) ;
		SimpleVariable tx = new SimpleVariable("DING") ;
		num.setValue(1) ;
		num.setValue(2) ;
		num.setValue(3) ;
		Layout lay = newLayout() ;
		lay.add(newLabel(tx)) ;
		lay.add(newTextField(num,12,10)) ;
		lay.add(newToggleButton(num,"Set 2", Integer.valueOf(2))) ;
		lay.add(newToggleButton(num,"Set 3", Integer.valueOf(3))) ;
		lay.add(newCheckBox(bool,"Check")) ;
		lay.add(newCheckBox(bool,"Check")) ;
		lay.add(newComboBox(num,"A",Integer.valueOf(1),"B",Integer.valueOf(2),"C",Integer.valueOf(3))) ;
		final Button b = newButton("Test") ;
		b.addActionListener(new ActionListener() {
			@Override
			public void onAction() {
				tx.setValue("DONG") ;
			}
		});
		lay.add(b);
		bool.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				b.setEnabled(bool.getValue().equals(true));
			}
		});
		m_Factory.setRootWidget(lay) ;
	}
	/**
	 * The same demo as test, but it sets m_Factory first and places the layout in a JFrame
	 * directly, which needs the layout to be a Swing JComponent.
	 */
	public static void main(String[] checkVariable) {
		m_Factory = new SwingWidgetFactory() ;
		Variable num = new NumericVariable(1, 0,4) ;
		Variable bool = new SimpleVariable(false, false, true) ;
		SimpleVariable tx = new SimpleVariable("DING") ;
		num.setValue(1) ;
		num.setValue(2) ;
		num.setValue(3) ;
		JFrame f = new JFrame() ;
		Layout lay = newLayout() ;
		lay.add(newLabel(tx)) ;
		lay.add(newTextField(num,12,10)) ;
		lay.add(newToggleButton(num,"Set 2", Integer.valueOf(2))) ;
		lay.add(newToggleButton(num,"Set 3", Integer.valueOf(3))) ;
		lay.add(newCheckBox(bool,"Check")) ;
		lay.add(newCheckBox(bool,"Check")) ;
		lay.add(newComboBox(num,"A",Integer.valueOf(1),"B",Integer.valueOf(2),"C",Integer.valueOf(3))) ;
		final Button b = newButton("Test") ;
		b.addActionListener(new ActionListener() {
			@Override
			public void onAction() {
				tx.setValue("DONG") ;
			}
		});
		lay.add(b);
		bool.addObserver(new VariableObserver() {
			@Override
			public void valueChanged(Variable changedVariable) {
				b.setEnabled(bool.getValue().equals(true));
			}
		});
		f.add((JComponent) lay) ;
		f.pack();
		f.setVisible(true);
	}
	public static Button newButton(String text) {
		return m_Factory.createButton(null, 0, 0, 0, 0, text) ;
	}
	public static Button newButton(String layout, int w, int e, int f, int g, String text) {
		return m_Factory.createButton(layout, w, e, f, g, text) ;
	}
	public static TabbedLayout newTabbedLayout() {
		return m_Factory.createTabbedLayout() ;
	}
	public static CardLayout newCardLayout() {
		return m_Factory.createCardLayout() ;
	}
	/**
	 * Pins preferred, minimum and maximum size to width and height; a value of 0 or less keeps
	 * that dimension as it was. Each Dimension is copied before it is edited, so the object the
	 * component returned is not changed in place.
	 */
	public static void setCompSize(JComponent comp, int width, int height) {
		Dimension ps = new Dimension(comp.getPreferredSize());
		if ( width > 0 ) {
			ps.width = width;
		} 
		if ( height > 0) {
			ps.height = height;
		}
		comp.setPreferredSize(ps);
		Dimension ms = new Dimension(comp.getMinimumSize());
		if ( width > 0) {
			ms.width = width;
		} 
		if ( height > 0) {
			ms.height = height;
		}
		comp.setMinimumSize(ms);
		ps = new Dimension(comp.getMaximumSize());
		if ( width > 0) {
			ps.width = width;
		} 
		if ( height > 0) {
			ps.height = height;
		}
		comp.setMaximumSize(ps);
	}
	public static String getFileForWriting(String text) {
		// The extension handed on keeps its dot, so "out.csv" gives ".csv" and a name with no dot
		// gives "". Null is returned when the application returns no file.
		int idx = text.lastIndexOf(".");
		String ext = idx  < 0 ? "" : text.substring(idx) ;
		File f = tallaVanApplication.getApplication().getFileForWriting(null,text,ext) ;
		return f != null ? f.getAbsolutePath() : null ;
	}
	public static String getFileForReading(String text, String... extensions ) {
		int idx = text.lastIndexOf(".");
		String ext = idx  < 0 ? "" : text.substring(idx+1) ;
		// An empty extension list is passed on as null.
		if ( extensions.length == 0 ) {
			extensions = null;
		}		
		File f = tallaVanApplication.getApplication().getFileForReading(null,text,"",extensions) ;
		return f != null ? f.getAbsolutePath() : null ;
	}
	public static void schedule(boolean edt, int delay, int interval, Runnable r) {
		m_Factory.schedule(edt, delay, interval, r);
	}
	public static void scheduleInEDT(Runnable r) {
		m_Factory.scheduleInEDT(r);
	}
	public static void beep() {
		m_Factory.beep();
	}
	public static void getFile(GetFileCallback callback) {
		m_Factory.getFile(callback);
	}
	/**
	 * Built directly rather than through m_Factory, so swapping the factory does not change the
	 * dialog type.
	 */
	public static Dialog newDialog(String title) {
		return new DialogImpl(title); 
	}
	public static void showInfoMessage(String title, String message) {
		tallaVanApplication.getApplication().showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE) ;
	}
	/**
	 * One undo entry: the variable and the value it held before the change.
	 */
	private static class VariableValue {
		Variable m_Variable ;
		Object m_Value ;
		VariableValue(Variable v, Object value) {
			m_Variable = v ;
			m_Value = value ;
		}
	}
}
