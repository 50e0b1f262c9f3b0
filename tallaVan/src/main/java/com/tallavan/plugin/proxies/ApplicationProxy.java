package com.tallavan.plugin.proxies;

import com.tallavan.elements.Application;
import com.tallavan.elements.Document;

import tallaVan.tallaVanApplication;
import tallaVan.tallaVanDocument;

import java.util.Iterator;

/**
 * Adapts a tallaVanApplication to the plugin Application interface, handing out each document as its
 * DocumentProxy.
 */
public class ApplicationProxy implements Application{

	private tallaVanApplication m_tallaVanApplication;

	public ApplicationProxy(tallaVanApplication app){
		m_tallaVanApplication = app;
	}

	@Override
	public Iterable<Document> getDocuments(){
		return new Iterable<Document>(){

			// The backing iterator is created once per Iterable, so every iterator() call shares
			// it; a second loop over the same Iterable continues where the first stopped.
			Iterator<jApp.Document> m_Iterator;
			{
				m_Iterator = m_tallaVanApplication.getDocuments().iterator();
			}

			@Override
			public Iterator<Document> iterator(){
				return new Iterator<Document>(){

					@Override
					public boolean hasNext(){
						return m_Iterator.hasNext();
					}

					@Override
					public Document next(){
						// Every backing document is cast to tallaVanDocument; any other kind throws
						// ClassCastException.
						return ((tallaVanDocument)m_Iterator.next()).getDocumentProxy();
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
