/*
 * Adds two optional end markers, m_Arrow1 and m_Arrow2, to a primitive shape. parse sends the keys
 * "arrow1" and "arrow2" to parseArrow, which reads a nested JSON object and builds an Arrow or a
 * Dash from it. writeArrows writes them back under the same keys and leaves out null ones. paint2
 * runs the base painting first and then fills and outlines each arrow's m_Arrow geometry, and both
 * setters call shapeChanged after replacing an arrow.
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.io.IOException;

public
    abstract class ArrowedShape extends PrimitiveShape implements JSONSerializable
    {
        static final long serialVersionUID = 1;

        protected Arrow m_Arrow1;

        protected Arrow m_Arrow2;

        public
            ArrowedShape()
            {
            }

        /**
         * Returns true only for the two arrow keys, after their value has been read. Any other key
         * returns false without reading anything, so the caller must handle that value.
         */
        public
            boolean parse(String key, DraftDocumentReader reader) throws IOException
            {
                boolean ok = true;
    
                if ("arrow1".equals(key)) {
                    m_Arrow1 = parseArrow(reader);
                } else if ("arrow2".equals(key)) {
                    m_Arrow2 = parseArrow(reader);        
                } else {
                    ok = false;
                }
                return ok;
            }

        /**
         * Fields may come in any order. Width and length stay 0.0 when absent, "vid" is read and
         * dropped, and other keys are only logged. Only the types "arrow" and "dash" build a
         * marker; any other type, including a missing one, goes to throwParseException.
         */
        private Arrow parseArrow(DraftDocumentReader reader) throws IOException {
            reader.expect('{');
            double width = 0.0;
            double length = 0.0;
            String type = "";
            // The loop ends once the reader is on the closing brace, which the expect after the
            // loop then consumes.
            while (reader.curChar() != '}') {
                String key = reader.parseString();
                reader.expect(':');
                if ("type".equals(key)) type = reader.parseString();
                else if ("vid".equals(key)) reader.parseInt();
                else if ("width".equals(key)) width = reader.parseDouble();
                else if ("length".equals(key)) length = reader.parseDouble();
                else System.out.println("for element type " + type + " ignoring '" + key + "'");
                reader.expectCommaOr('}');
            }
            reader.expect('}');
            if ("arrow".equals(type)) return new Arrow(length, width);
            else if ("dash".equals(type)) return new Dash(length, width);
            else reader.throwParseException("unrecognized arrow type '" + type + "'");
            return (Arrow)null;
        }

        protected        
            void writeArrows(DraftDocumentWriter writer) throws IOException
            {
                writeArrow(writer, "arrow1", m_Arrow1);
                writeArrow(writer, "arrow2", m_Arrow2);
            }

        protected        
            void writeArrow(DraftDocumentWriter writer, String key, Arrow arrow) throws IOException
            {
                // A null arrow writes no key at all. When the shape is read back, parse is never
                // called for that key and the field keeps its current value.
                if (arrow != null) {
                    writer.key(key);
                    arrow.writeArrow(writer);
                }
            }
            
        public
            void validateAfterConversion()
            {
                super.validateAfterConversion();
                if (m_Arrow1 != null) m_Arrow1.validate(this);
                if (m_Arrow2 != null) m_Arrow2.validate(this);
            }

        public
            void validate(ShapeSpace space)
            {
                super.validate(space);
            }

        public
            void paint2(Graphics2D g, RenderContext rc)
            {
                super.paint2(g, rc);
                // Each arrow is filled and then stroked with the current graphics settings. An
                // arrow whose m_Arrow shape is null is skipped.
                if (m_Arrow1 != null && m_Arrow1.m_Arrow != null) {
                    g.fill(m_Arrow1.m_Arrow);
                    g.draw(m_Arrow1.m_Arrow);
                }
                if (m_Arrow2 != null && m_Arrow2.m_Arrow != null) {
                    g.fill(m_Arrow2.m_Arrow);
                    g.draw(m_Arrow2.m_Arrow);
                }
            }

        public
            Arrow getArrow1()
            {
                return m_Arrow1;
            }

        public
            Arrow getArrow2()
            {
                return m_Arrow2;
            }

        public
            ArrowedShape(LineStyle lineStyle)
            {
                super(lineStyle);
            }

        public
            void setArrow1(Arrow v)
            {
                m_Arrow1 = v;
                shapeChanged();
            }

        public
            void setArrow2(Arrow v)
            {
                m_Arrow2 = v;
                shapeChanged();
            }
    }
