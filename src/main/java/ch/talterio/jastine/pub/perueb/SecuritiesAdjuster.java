/*
 * Rewrites securities rows during XML conversion. Any row whose WV0_NWertschriftArt field holds 19
 * gets that field set to 16 and WV0_NKontoArt set to 6. The row then goes on to the default row
 * handling. The same handler is passed first to processRows and then to processNested.
 */
package ch.talterio.jastine.pub.perueb;

import ch.talterio.jastine.model.ElementContainer;
import ch.talterio.jastine.model.RowElement;

import org.w3c.dom.Node;

public class SecuritiesAdjuster extends ch.talterio.convert.xml.NodeProcessor {

    @Override
    public void process(Node node, ElementContainer elementContainer) {
        ch.talterio.convert.xml.RowHandler rowHandler = new ch.talterio.convert.xml.RowHandler() {
            @Override
            public boolean handle(Node node, RowElement rowElement) {
                // The comparison is an exact double equality, so only a stored value of exactly 19
                // is rewritten; all other rows reach the default handling unchanged.
                if( rowElement.getField("WV0_NWertschriftArt").getDoubleValue() == 19) {
                    rowElement.getField("WV0_NWertschriftArt").setValue( new Double(16));
                    rowElement.getField("WV0_NKontoArt").setValue( new Double(6));
                }
                return super.handle(node, rowElement);
            }

        };

        processRows(node, elementContainer, rowHandler);
        processNested(node, elementContainer, rowHandler);
    }

}
