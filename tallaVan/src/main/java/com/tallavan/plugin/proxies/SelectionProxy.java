/*
 * Relays change events from the editor's ShapeSelection to plugin listeners. The constructor
 * subscribes once to the wrapped selection, and each editor change is fired again as a ChangeEvent
 * whose source is this proxy. getElements casts each selected entry to Element, and remove passes
 * through to the selection.
 */
package com.tallavan.plugin.proxies;

import com.tallavan.elements.Element;
import com.tallavan.elements.Selection;

import tallaVan.ShapeSelection;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectionProxy implements Selection{

	private ShapeSelection m_Selection;
	private LinkedList<ChangeListener> m_Listeners=new LinkedList<ChangeListener>();

	public SelectionProxy(ShapeSelection sel){
		m_Selection = sel;
		m_Selection.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent ce){
				fireSelectionChangedEvent();
			}
		});
	}

	public void fireSelectionChangedEvent(){
		ChangeEvent ce = new ChangeEvent(this);
		for(ChangeListener l : m_Listeners){
			l.stateChanged(ce);
		}
	}

	public void addChangeListener(ChangeListener l){
		m_Listeners.add(l);
		// A new listener is called at once, so it can match the current selection without waiting
		// for a change. Adding the same listener twice makes it run twice per event.
		l.stateChanged(new ChangeEvent(this));
	}

	public void removeChangeListener(ChangeListener l){
		m_Listeners.remove(l);
	}

	@Override
	public Iterable<Element> getElements(){
		return new Iterable<Element>(){

			@Override
			public Iterator<Element> iterator(){
				// A new selection iterator is taken on each iterator() call, so every loop starts
				// from the first selected entry.
				final ListIterator m_Iterator = m_Selection.iterator();
				return new Iterator<Element>() {

					@Override
					public boolean hasNext(){
						return m_Iterator.hasNext();
					}

					@Override
					public Element next(){
						return (Element)m_Iterator.next();
					}

					@Override
					public void remove(){
						m_Iterator.remove();
					}
				};
			}

		};
	}
}
