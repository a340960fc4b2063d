package jalvazo.com.svg;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;

/**
 * Small icons drawn from SVG paths in a 24 x 24 box. The shapes are plain placeholders.
 */
public final class SVGLibrary {

    private static final double BOX_SIZE = 24.0;

    public static enum SVGData {
        PYTHON("M4 4h16v16H4z M8 8v8h8V8z"),
        EARTH("M12 2a10 10 0 1 0 0.01 0z M2 12h20 M12 2v20"),
        PLUS("M10 3h4v7h7v4h-7v7h-4v-7H3v-4h7z"),
        MINUS("M3 10h18v4H3z"),
        EDIT("M3 17l11-11 4 4-11 11H3z M16 4l2-2 4 4-2 2z"),
        START("M6 3l15 9-15 9z");

        private String path;

        private SVGData(String path) {
            this.path = path;
        }
    }

    private SVGLibrary() {
    }

    /**
     * The shape scaled to size; fill or the style class colours it.
     */
    public static Node getGraphic(SVGData data, double size, Paint fill, String styleClass) {
        if (data == null) {
            return null;
        }

        SVGPath svgPath = new SVGPath();
        svgPath.setContent(data.path);
        if (fill != null) {
            svgPath.setFill(fill);
        }

        if (styleClass != null && !styleClass.isEmpty()) {
            svgPath.getStyleClass().add(styleClass);
        }

        double scale = size / BOX_SIZE;
        svgPath.setScaleX(scale);
        svgPath.setScaleY(scale);

        return new Group(svgPath);
    }
}
