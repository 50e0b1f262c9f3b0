/*
 * Adds a plugin menu entry that opens a settings dialog for 2D cutting G-code. When Generate is
 * pressed, it passes the settings and the active editor document to GCodePlugin2. The dialog and
 * its controls are built on the first onAct and kept in m_Dlog, so later calls only show it again
 * with the same variables. Settings live in named plugin variables with defaults. The length and
 * speed fields are bound through UIKitInstance.divide with unitSize, and an observer keeps the
 * unit labels matched to the chosen unit.
 */
package com.tallavan.plugins.gcodeplugin;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugin.proxies.DocumentProxy;
import com.tallavan.uikit.ActionListener;
import com.tallavan.uikit.Button;
import com.tallavan.uikit.Dialog;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.UIKitInstance;
import com.tallavan.uikit.Variable;
import com.tallavan.uikit.VariableObserver;

import jApp.Application;

import tallaVan.GCodePlugin2;

import java.io.File;

public class GCodePlugin extends Plugin{

	/**
	 * Holds null until the first onAct, then holds the one dialog that is reused for the life of
	 * the plugin.
	 */
	private Dialog m_Dlog;

	@Override
	public void onCreateWindow(){
		// Registers the entry in the PLUGINS menu group under a localized label.
		addMenuAction(MenuGroup.PLUGINS,Application.I18N("TALLAVAN_GENERATE_G_CODE_FOR_2D_CUTTING"));
	}

	@Override
	public void onAct(){
		if(m_Dlog==null){
			// The default output path is gcode.txt resolved against the working directory at the
			// time the dialog is first built.
			final Variable<String> outputFileName = getVariable("GCODE_OUTPUT_FILE_NAME",new File("gcode.txt").getAbsolutePath());
			getVariable("GCODE_TOOL_DIAMETER",1.5);
			final Variable<Integer> toolNo = getVariable("GCODE_TOOL_NUMBER",1);
			final Variable<Double> feedRate = getVariable("GCODE_TOOL_FEED_RATE",4800.0);
			final Variable<Double> minCircleDiameter = getVariable("GCODE_MIN_CIRLCE_DIAMETER",3.);
			final Variable<Boolean> insertPause = getVariable("GCODE_INSERT_PAUSE_CODE",true);
			final Variable<String> origin = getVariable("GCODE_ORIGIN","coordinate_system");
			final Variable<Boolean> outputSpindleControl = getVariable("GCODE_OUTPUT_SPINDLE_CONTROL",true);
			final Variable<Boolean> outputComments = getVariable("GCODE_OUTPUT_COMMENTS",true);
			final Variable<Double> unitSize = getVariable("GCODE_OUTPUT_UNIT_SIZE",1.);
			final Variable<Boolean> outputToolCompensation = getVariable("GCODE_OUTPUT_TOOL_COMPENSATION",true);
            final Variable<Double> torchUp = getVariable("GCODE_OUTPUT_SPINDLE_UP",3.0);
            final Variable<Double> torchDown = getVariable("GCODE_OUTPUT_SPINDLE_DOWN",1.5);
            // unitName and unitsPerMin are local SimpleVariables and are not stored under a name.
            // They start as "?" and "", and only the unitSize observer changes them.
            final Variable<String> unitName = new SimpleVariable<String>("?");
            final Variable<Double> torchOnDelay = getVariable("GCODE_OUTPUT_TORCH_ON_DELAY",1.25);
            final Variable<Double> torchUpVelo = getVariable("GCODE_OUTPUT_TORCH_UP_VELO",100.);
            final Variable<Double> torchDownVelo = getVariable("GCODE_OUTPUT_TORCH_DOWN_VELO",100.);
            final Variable<Double> lineEndTolerance = getVariable("GCODE_LINE_END_TOLERANCE",0.01);
            final Variable<String> coordinateFormat = getVariable("GCODE_OUTPUT_COORDINATE_FORMAT","%1.3f");
            final Variable<String> prologue = getVariable("GCODE_OUTPUT_PROLOGUE","");
            final Variable<Double> pathTolerance = getVariable("GCODE_PATH_TOLERANCE",1.);
            final Variable<String> unitsPerMin = new SimpleVariable<String>("");

            // keep the unit labels in step with the selected output unit
            unitSize.addObserver(new VariableObserver(){
                public void valueChanged(Variable var_){
                    // This is an exact comparison with 1.0, so any other unit size, such as the
                    // combo's 25.4, is labelled "inch" and "inch/min".
                    final String name = unitSize.getValue() == 1. ? "mm" : "inch";
                    unitName.setValue(name);
                    unitsPerMin.setValue(name + "/min");
                }
            });

			m_Dlog = UIKitInstance.newDialog("G-Code Generation");

			Button button = UIKitInstance.newButton(Application.I18N("TALLAVAN_BROWSE"));

			button.addActionListener(new ActionListener(){
				public void onAction(){
					// The file chooser starts from the current name, and a null result, as from a
					// cancel, leaves the stored path unchanged.
					String fileName = UIKitInstance.getFileForWriting(outputFileName.getValue().toString());
					if(fileName!=null){
						outputFileName.setValue(fileName);
					}
				}
			});

			Button convert = UIKitInstance.newButton("Generate");
			convert.addActionListener(new ActionListener(){
				public void onAction(){
					String fileName = outputFileName.getValue().toString();
                    String userHome = System.getProperty("user.home");
                    // Only a leading "~" is expanded, so "~/cut.nc" becomes the user.home value
                    // followed by "/cut.nc", while a "~" anywhere else is kept as it is.
                    if(fileName.startsWith("~")){
                        fileName = userHome + fileName.substring(1);
                    }
					// A new generator is made on each click. The minimum circle diameter is halved
					// before it is passed, so the default 3 becomes 1.5. Tool number, feed rate
					// and diameter are read through Number so that any numeric type works. The
					// document is cast to DocumentProxy to reach the editor's document, so another
					// Document implementation throws ClassCastException.
					new GCodePlugin2().generateGCodes(
						origin.getValue(),
						((Number)minCircleDiameter.getValue()).doubleValue()/2.,
						insertPause.getValue(),
						((Number)feedRate.getValue()).doubleValue(),
						((Number)toolNo.getValue()).intValue(),
						fileName,
						((DocumentProxy)GCodePlugin.this.getDocument()).getDocument(),
						outputSpindleControl.getValue(),
						outputComments.getValue(),
						unitSize.getValue(),
						outputToolCompensation.getValue(),
						torchUp.getValue(),
						torchDown.getValue(),
                        torchOnDelay.getValue(),
                        torchUpVelo.getValue(),
                        torchDownVelo.getValue(),
                        lineEndTolerance.getValue(),
                        coordinateFormat.getValue(),
                        prologue.getValue(),
                        pathTolerance.getValue());
					// The message appears only after generateGCodes returns; if it throws, no
					// message is shown.
					UIKitInstance.showInfoMessage(Application.I18N("TALLAVAN_GCODE_PLUGIN"),"G-Code Generated Succesfully");
				}
			});

			m_Dlog.add(UIKitInstance.newLabel("2D G-Code Generator -- version 1.0"),"skip 1,span 6,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Output File:"),"align right");
            m_Dlog.add(UIKitInstance.newTextField(outputFileName,12f,40),"span 7");
            m_Dlog.add(button,"wrap");

            m_Dlog.add(UIKitInstance.newLabel("Origin:"),"align right");
            // The two arrays match by position, so picking "Left Top" stores "left_top" in origin;
            // the first entry stores "coordinate_system", which is the default.
            m_Dlog.add(UIKitInstance.newComboBox(origin,new String[]{Application.I18N("TALLAVAN_COORDINATE_SYSTEM_ORIGIN"),"Left Bottom","Left Top","Right Bottom","Right Top"},new String[]{"coordinate_system","left_bottom","left_top","right_bottom","right_top"}),"span 6,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Output units:"),"align right");
            // Choosing mm stores 1.0 and choosing inch stores 25.4. That value drives the
            // unit-label observer and every field bound through divide.
            m_Dlog.add(UIKitInstance.newComboBox(unitSize,new String[]{"mm","inch"},new Double[]{1.,25.4}),"span 6,wrap");

            m_Dlog.add(UIKitInstance.newLabel(Application.I18N("TALLAVAN_LINE_END_TOLERANCE")),"align right");
            // The field is bound to divide(lineEndTolerance, unitSize) rather than to the variable
            // itself, so its display depends on the chosen unit.
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(lineEndTolerance,unitSize),12f,6,"0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName),"align left, wrap");

            m_Dlog.add(UIKitInstance.newLabel("Prologue:"),"align right");
            m_Dlog.add(UIKitInstance.newTextField(prologue,12f,16),"span 2");
            m_Dlog.add(UIKitInstance.newLabel("(G-codes to insert after built-in prologue)"),"align left,span, wrap");

            m_Dlog.add(UIKitInstance.newLabel(Application.I18N("TALLAVAN_PATH_TOLERANCE__G64_P")),"align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(pathTolerance,unitSize),12f,6,"0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName),"align left, wrap");

            m_Dlog.add(UIKitInstance.newLabel("Coordinate output format:"),"align right");
            m_Dlog.add(UIKitInstance.newTextField(coordinateFormat,12f,8),"wrap, span 2");

			m_Dlog.add(UIKitInstance.newLabel(Application.I18N("TALLAVAN_TOOL_NO")),"align right");
			// The "0" format keeps the tool number a whole number.
			m_Dlog.add(UIKitInstance.newTextField(toolNo,12f,6,"0"),"wrap");

            m_Dlog.add(UIKitInstance.newLabel("Torch Up Z:"),"align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchUp,unitSize),12f,6,"0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName),"align left");
            m_Dlog.add(UIKitInstance.newLabel(Application.I18N("TALLAVAN_VELOCITY")),"align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchUpVelo,unitSize),12f,6,"0"));
            m_Dlog.add(UIKitInstance.newLabel(unitsPerMin),"align left,wrap");

			m_Dlog.add(UIKitInstance.newLabel("Torch Down Z:"),"align right");
			m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchDown,unitSize),12f,6,"0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName),"align left");
            m_Dlog.add(UIKitInstance.newLabel(Application.I18N("TALLAVAN_VELOCITY")),"align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchDownVelo,unitSize),12f,6,"0"));
			m_Dlog.add(UIKitInstance.newLabel(unitsPerMin),"align left,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Feed Rate:"),"align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(feedRate,unitSize),12f,6,"0"));
            m_Dlog.add(UIKitInstance.newLabel(unitsPerMin),"align left,wrap");

			m_Dlog.add(UIKitInstance.newLabel(Application.I18N("TALLAVAN_MIN_CIRCLE_DIAMETER")),"align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(minCircleDiameter,unitSize),12f,6,"0.00"));
			m_Dlog.add(UIKitInstance.newLabel(unitName),"wrap");

            m_Dlog.add(UIKitInstance.newLabel("Torch on delay:"),"align right");
            // The torch-on delay is in seconds, so unlike the length and speed fields it is bound
            // directly and not through divide.
            m_Dlog.add(UIKitInstance.newTextField(torchOnDelay,12f,6,"0.00"));
            m_Dlog.add(UIKitInstance.newLabel("sec"),"wrap");

			m_Dlog.add(UIKitInstance.newCheckBox(insertPause,Application.I18N("TALLAVAN_OUTPUT_PAUSE_AFTER_EACH_PART__M")),"skip,span 5");
            m_Dlog.add(UIKitInstance.newCheckBox(outputSpindleControl,"Output spindle/torch control (M2,M4)"),"skip,wrap,span 6");
            m_Dlog.add(UIKitInstance.newCheckBox(outputToolCompensation,Application.I18N("TALLAVAN_OUTPUT_CUTTER_COMPENSATION__M40_M41_M")),"skip,span 5");
			m_Dlog.add(UIKitInstance.newCheckBox(outputComments,"Output comments"),"skip,wrap,span 6");
			m_Dlog.add(convert,"skip,wrap,span 2");
		}
		// Runs on every call, showing the same controls with whatever values the variables hold
		// now.
		m_Dlog.showDialog();
	}

}
