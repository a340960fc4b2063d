package jalvazo.app.jupyter;

import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

/**
 * A plain placeholder graphic for the Matlantis tab: a square with a circle.
 */
public class NLFXMatlantisIcon extends StackPane {

    public NLFXMatlantisIcon(double size) {
        super(new Rectangle(size, size, Color.DARKSLATEBLUE), new Circle(0.3 * size, Color.WHITE));
    }
}
