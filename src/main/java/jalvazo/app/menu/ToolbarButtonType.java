/*
 * Lists the button kinds; each label forms the end of that button's stored visibility key.
 */
package jalvazo.app.menu;

public enum ToolbarButtonType {

    MOLECULE("molecule"), JUPYTER("jupyter"), CHATBOT("chatbot");

    private String label;

    private ToolbarButtonType(String label) {
        this.label = label;
    }

    protected String getLabel() {
        return this.label;
    }
}
