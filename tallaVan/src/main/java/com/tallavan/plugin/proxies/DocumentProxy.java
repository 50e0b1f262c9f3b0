/*
 * Exposes an editor document to plugins by forwarding each query to the wrapped tallaVanDocument
 * or its shape space. Element, layer and style arguments that come in through the plugin
 * interfaces are cast to the editor's own classes, so objects of any other implementation throw
 * ClassCastException. New lines are built by copying the plugin points into the editor's point
 * type and wrapping them in a LineShape. Adding an element inserts it into the given layer or into
 * the current layer.
 */
package com.tallavan.plugin.proxies;

import com.tallavan.elements.CoordinateSystem;
import com.tallavan.elements.Document;
import com.tallavan.elements.Element;
import com.tallavan.elements.Layer;
import com.tallavan.elements.Line;
import com.tallavan.elements.LineStyle;
import com.tallavan.elements.Selection;
import com.tallavan.math2d.Point2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.util.Iterator;

/**
 * Wraps a tallaVanDocument so plugins see it through the Document interface; element arguments are
 * cast to the editor's own shape, layer and style classes.
 */
public class DocumentProxy implements Document{

	private tallaVanDocument m_Document;

	public DocumentProxy(tallaVanDocument doc){
		m_Document = doc;
	}

	public tallaVanDocument getDocument(){
		return m_Document;
	}

	@Override
	public Selection getSelection(){
		return m_Document.getSelection().getSelectionProxy();
	}

	@Override
	public Iterable<Element> getElements(){
		return new Iterable<Element>(){

			Iterator<DraftShape> m_Iterator;
			{
				m_Iterator = m_Document.getShapeSpace().listIterator();
			}

			@Override
			public Iterator<Element> iterator(){
				return new Iterator<Element>(){

					@Override
					public boolean hasNext(){
						return m_Iterator.hasNext();
					}

					@Override
					public Element next(){
						// The editor's DraftShape objects are handed out as Elements without a
						// wrapper, so plugins hold the document's real shapes.
						return m_Iterator.next();
					}

					@Override
					public void remove(){
						// Plugins cannot delete shapes through this iterator.
						throw new UnsupportedOperationException();
					}

				};
			}

		};
	}

	@Override
	public void addElement(Layer layer, Element element){
		// A layer or element that is not the editor's own Layer or DraftShape fails the cast with
		// ClassCastException before anything is inserted.
		m_Document.insertNewShape(null,(tallaVan.e2.Layer)layer,(DraftShape)element,false,false);
	}

	@Override
	public void addElement(Element element){
		m_Document.insertNewShape(null,m_Document.getCurrentLayer(),(DraftShape)element,false,false);
	}

	@Override
	public Line newLineElement(LineStyle lineStyle, boolean closed, Point2d ... points){
		// Each plugin point is copied into a new array of the same length, so (0,0),(100,100)
		// gives a two-entry array; an empty varargs call gives an empty array.
		jApp.Point2d[] pointsTmp = new jApp.Point2d[points.length];
		{
			int index=0;
			for(Point2d point : points){
				pointsTmp[index++] = new jApp.Point2d(point.x,point.y);
			}
		}
		return new LineShape((tallaVan.e2.LineStyle)lineStyle,pointsTmp,closed,null,null);
	}

	@Override
	public Line newLineElement(LineStyle lineStyle, Point2d ... points){
		// This overload always builds an open line, because closed is fixed to false.
		return newLineElement(lineStyle,false,points);
	}

	@Override
	public tallaVan.e2.LineStyle newLineStyle(String styleName, double width, double[] dashLengths, Color color){
		return new tallaVan.e2.LineStyle(styleName, width, dashLengths, color);
	}

	@Override
	public Layer newLayer(String layerName, Color color){
		// The layer is built against this document's shape space, and its colour is set only after
		// construction.
		tallaVan.e2.Layer layer = new tallaVan.e2.Layer(layerName,m_Document.getShapeSpace());
		layer.setColor(color);
		return layer;
	}

	@Override
	public Layer getLayer(String layerName){
		// Lookup by name goes through the shape space, and the result for an unknown name is
		// whatever the shape space returns.
		return m_Document.getShapeSpace().getLayer(layerName);
	}

	@Override
	public LineStyle getLineStyle(String lineStyleName){
		return m_Document.getShapeSpace().getLineStyle(lineStyleName);
	}

	@Override
	public Layer getCurrentLayer(){
		return m_Document.getCurrentLayer();
	}

	@Override
	public LineStyle getCurrentLineStyle(){
		return m_Document.getLineStyle();
	}

	public CoordinateSystem getCurrentCoordinateSystem(){
		return m_Document.getCoordinateSystem();
	}

	@Override
	public void markDirty(String description){
		m_Document.markDirty(description);
	}

	public void markDirty(){
		m_Document.markDirty();
	}


}
