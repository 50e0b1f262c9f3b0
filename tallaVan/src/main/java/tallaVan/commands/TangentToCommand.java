package tallaVan.commands;

import tallaVan.tallaVanDocument;

public class TangentToCommand extends PickOneShapeCommand {

  @Override
  public String getGuideText() {
        return  "click shape to tangent with";
    }

  public TangentToCommand(tallaVanDocument document) {
    super(document, 12, 3584, "", "tan");
  }
}
