package jalvazo.com.ui;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

/**
 * The graphic of a switch: a track with its knob left (off) or right (on), and a text.
 */
public final class ToggleGraphics {

    private ToggleGraphics() {
    }

    public static Node getGraphic(double width, double height, boolean on, String text, String styleClass) {
        return getGraphic(width, height, on, text, false, styleClass);
    }

    /**
     * With textBeside the text stands beside the switch, else on its track.
     */
    public static Node getGraphic(double width, double height, boolean on, String text, boolean textBeside,
            String styleClass) {

        double trackWidth = textBeside ? 2.0 * height : width;

        Rectangle track = new Rectangle(trackWidth, height);
        track.setArcWidth(height);
        track.setArcHeight(height);

        Circle knob = new Circle(0.4 * height);

        Label label = new Label(text == null ? "" : text);

        if (styleClass != null && !styleClass.isEmpty()) {
            track.getStyleClass().add(styleClass);
            label.getStyleClass().add(styleClass);
        }

        StackPane pane = new StackPane(track, knob);
        StackPane.setAlignment(knob, on ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
        pane.setMaxSize(trackWidth, height);

        if (textBeside) {
            // Beside the switch the text stands on the dialog, not on a button's derived colours.
            label.setStyle("-fx-text-fill: black;");
            HBox box = new HBox(0.4 * height, pane, label);
            box.setAlignment(Pos.CENTER_LEFT);
            box.setPrefWidth(width);
            return box;
        }

        pane.getChildren().add(label);
        return pane;
    }
}
