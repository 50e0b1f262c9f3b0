/*
 * Click-point command registered as "grid" that passes true to ClickPointCommand.
 */
package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class SnapGridCommand extends ClickPointCommand {

    public SnapGridCommand(tallaVanDocument document) {
        super(document, true, "", "grid");
    }
}
