/*
 * Serves as a sample plugin. It walks every element of every open document depth-first, prints the
 * selection, and creates a line on a named layer. onAct sets a named variable and opens a dialog
 * with three text fields bound to that variable, plus a button that prints the class name of each
 * selected element.
 */
package com.tallavan.plugins.example1;

import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.LineStyle;
import com.tallavan.math2d.Math2d;
import com.tallavan.math2d.Point2d;
import com.tallavan.plugin.Plugin;
import com.tallavan.uikit.ActionListener;
import com.tallavan.uikit.Button;
import com.tallavan.uikit.Dialog;
import com.tallavan.uikit.UIKitInstance;

import java.awt.Color;

public class Example1 extends Plugin{

	public void example(){

		for(Document document : getApplication().getDocuments()){
			processAllElements(document.getElements());
		}
	}

	public void processAllElements(Iterable<Element> elements){
		// Leaf elements may return null from getElements, as the anonymous Element in test() does,
		// so the recursion has to stop here.
		if(elements == null){
			return;
		}
		for(Element element : elements){
			System.out.println("Example1/processAllElements " + element.getClass().getCanonicalName());
			processOneElement(element);
			// Each element is printed and processed before its children, which gives a
			// depth-first, pre-order walk.
			processAllElements(element.getElements());
		}
	}

	public void processSelection(){
		for(Element element : this.getDocument().getSelection().getElements()){
			System.out.println(element.getClass().getCanonicalName());
		}
	}

	public void processOneElement(Element element){
	}

	public void test(){
		new Element(){

			@Override
			public Iterable<Element> getElements(){
				return null;
			}

		};
	}

	@Override
	public void onLoad(){
		// Registers test_var with a default of 1.0.
		getVariable("test_var",1.);
	}

	@Override
	public void onCreateWindow(){
	}

	public void example2(){
		LineStyle lineStyle1 = newLineStyle("",1.,null,Color.black);
		// Builds a two-point line from (0,0) to (100,100) with a width-1 black style.
		Element element = newLineElement(lineStyle1,new Point2d[]{Math2d.point2d(0.,0.),Math2d.point2d(100.,100.)});
		addElement(getLayer("LAYER-1"),element);
		markDirty("Test Command");
	}

	@Override
	public void onAct(){
		System.out.println("PLUGING ON ACT");
		// The value is set to 3.14 each time onAct runs, before the dialog is shown.
		getVariable("test_var",1.).setValue(3.14);

		Dialog dlog = UIKitInstance.newDialog("Test");
		// All three fields are bound to the same test_var variable.
		dlog.add(UIKitInstance.newTextField(getVariable("test_var",1.),12f,10), "wrap");
		dlog.add(UIKitInstance.newTextField(getVariable("test_var",1.),12f,10), "wrap");
		dlog.add(UIKitInstance.newTextField(getVariable("test_var",1.),12f,10), "wrap");
		Button button = UIKitInstance.newButton("Button");
		button.addActionListener(new ActionListener(){
			public void onAction(){
				processSelection();
			}
		});
		dlog.add(button,"wrap");
		dlog.showDialog();
	}

}
