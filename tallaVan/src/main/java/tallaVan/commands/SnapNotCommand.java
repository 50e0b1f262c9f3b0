/*
 * Click-point command registered as "punkt" that passes false to ClickPointCommand.
 */
package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class SnapNotCommand extends ClickPointCommand {

    public SnapNotCommand(tallaVanDocument document) {
        super(document, false, "", "punkt");
    }
}
