package com.tallavan.elements;

/**
 * The running program as plugins see it.
 */
public interface Application {

	Iterable<Document> getDocuments();

}
