/*
 * Keeps a background picture for a document: an image file name, a visibility flag and a placement
 * transform, written to and read from JSON as a "backgroundimage" object. The pixels are not
 * saved. paint loads them on first use through loadImage and caches them in the transient m_Image,
 * and setFileName drops that cache. A failed load leaves m_Image null, so every later visible
 * paint tries to load again and logs the failure.
 */
package tallaVan.e2;

import jApp.PathUtils;
import jApp.Transform2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
* Represents a background image
*/

public class BackGroundImage implements JSONSerializable
    {
        private String m_FileName = "";

        private boolean m_Visible = true;

        private Transform2d m_Transform = new Transform2d();

        private transient Image m_Image = null;

        public BackGroundImage() {
        }

        public void write(DraftDocumentWriter writer) throws IOException
        {
            writer.object();
            writer.key("type").value("backgroundimage");
            // "vid" is written as the double 1; parse reads it with parseLong and discards it.
            writer.key("vid").value((double)1);
            writer.key("file").value(m_FileName);
            writer.key("visible").value(m_Visible);
            writer.key("transform");
            writer.array();
            // The transform is saved as the nine values that getMatrix fills in, and parse
            // rebuilds it from the same list with parseDoubles.
            double[] m = new double[9];
            m_Transform.getMatrix(m);
            for (int i = 0; i < 9; ++i) {
                writer.value(m[i]);
            }
            writer.endArray();
            writer.endObject();
        }

        public boolean parse(String key, DraftDocumentReader reader) throws IOException
        {
            // Returns false for any key other than the four known ones, without reading its value.
            boolean ok = true;
            if ("vid".equals(key)) reader.parseLong();
            else if ("file".equals(key)) m_FileName = reader.parseString();
            else if ("visible".equals(key)) m_Visible = reader.parseBoolean();
            else if ("transform".equals(key)) m_Transform = new Transform2d(reader.parseDoubles());
            else ok = false;
            return ok;
        }

        public void resetTransform() {
            m_Transform = new Transform2d();
        }

        public BackGroundImage(String fileName)
        {
            m_FileName = fileName;
        }
        
        public BackGroundImage(String fileName, Transform2d m, boolean visible)
        {
            m_FileName = fileName;
            m_Transform = new Transform2d(m);
            m_Visible = visible;
        }

        public void transform(Transform2d m)
        {
            // Uses preConcatenate, so m is applied after the placement already stored.
            m_Transform.preConcatenate(m);
        }

        public String getFileName()
        {
            return m_FileName;
        }

        public void setFileName(String v)
        {
            m_FileName = v;
            // Clearing the cached image makes the next paint load the new file.
            m_Image = null;
        }

        public boolean isVisible()
        {
            return m_Visible;
        }

        public void setVisible(boolean v)
        {
            m_Visible = v;
        }

        public Transform2d getTransform()
        {
            // Returns the stored object itself, so changes made through it move the image.
            return m_Transform;
        }

        private
            void loadImage(File docFile)
            {
                String fileName = m_FileName;
                try {
                    if (docFile != null) {
                        // With a document file, m_FileName is resolved by
                        // PathUtils.convertToAbsolute against that file's absolute path; without
                        // one, the name is used as given.
                        fileName = PathUtils.convertToAbsolute(m_FileName, docFile.getAbsolutePath());
                    }
                    m_Image = ImageIO.read(new File(fileName));
                } catch (Exception ex) {
                    // Any exception is logged with both the stored and the resolved name, and
                    // m_Image is left null.
                    System.out.println("Could not read image '" + m_FileName + "' from file '" + fileName + "'");
                    m_Image = null;
                }
            }

        public
            void paint(File docFile, Graphics2D g)
            {
                if (m_Visible) {
                    try {
                        if (m_Image == null) {
                            loadImage(docFile);
                        }
                        if (m_Image != null) {
                            g.drawImage(m_Image, m_Transform, null);
                        }
                    } catch (OutOfMemoryError ex) {
                        m_Image = null;
                    }
                    if (m_Image == null) {
                        System.out.println("Background image '" + m_FileName + "' failed to load.");
                    }
                }
            }
    }
