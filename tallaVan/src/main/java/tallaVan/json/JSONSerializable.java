/*
 * Objects that write themselves through DraftDocumentWriter and parse back key by key.
 */
package tallaVan.json;

import java.io.IOException;

public interface JSONSerializable {
	public void write(DraftDocumentWriter writer) throws IOException;
	public boolean parse(String key,DraftDocumentReader reader)  throws IOException;
}
