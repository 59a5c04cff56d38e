/*
 * Builds android Path outlines for rounded rectangles anchored at the origin. Each rounded corner
 * is a cubic curve whose control points sit half a radius from the corner along both edges. One
 * method gives the full outline and one gives an outline inset for a stroke. Two give only the
 * corner slivers between the rectangle's corners and those curves, covering what lies outside the
 * rounding.
 */
package ru.briredor.client.tools.draw;

import android.graphics.Path;

public class PathFactory {

    /**
     * Traces clockwise from the top edge: with width 100, height 50 and radius 10 it starts at
     * (90,0), curves to (100,10), runs down to (100,40), and so on round all four corners.
     */
    public static Path createRoundRectPath(float width, float height, float radius) {
        Path res = new Path();
        res.moveTo(width - radius, 0);
        res.cubicTo(width - radius / 2, 0, width, radius / 2, width, radius);
        res.lineTo(width, height - radius);
        res.cubicTo(width, height - radius / 2, width - radius / 2, height, width - radius, height);
        res.lineTo(radius, height);
        res.cubicTo(radius / 2, height, 0, height - radius / 2, 0, height - radius);
        res.lineTo(0, radius);
        res.cubicTo(0, radius / 2, radius / 2, 0, radius, 0);
        res.close();
        return res;
    }

    /**
     * Each of the four closed subpaths starts at a rectangle corner, runs along one edge for
     * radius, then follows the same curve to the other edge. Filling it covers only the area
     * outside the rounded outline.
     */
    public static Path createClearRoundRectFromRectPath(float width, float height, float radius) {
        Path res = new Path();

        res.moveTo(width, 0);
        res.lineTo(width - radius, 0);
        res.cubicTo(width - radius / 2, 0, width, radius / 2, width, radius);
        res.close();

        res.moveTo(width, height);
        res.lineTo(width, height - radius);
        res.cubicTo(width, height - radius / 2, width - radius / 2, height, width - radius, height);
        res.close();

        res.moveTo(0, height);
        res.lineTo(radius, height);
        res.cubicTo(radius / 2, height, 0, height - radius / 2, 0, height - radius);
        res.close();

        res.moveTo(0, 0);
        res.lineTo(0, radius);
        res.cubicTo(0, radius / 2, radius / 2, 0, radius, 0);
        res.close();

        return res;
    }

    /**
     * Rounds all four corners, with straight edges moved in by half strokeWidth; e.g. strokeWidth
     * 2 puts the top edge at y 1, so a stroke centred on the path stays inside width by height.
     */
    public static Path getPathRoundingSelectedCorners(float width, float height, float radius, float strokeWidth) {
        Path res = new Path();
        float semiStrokeWith = strokeWidth / 2;
        res.moveTo(width - radius, semiStrokeWith);
        res.cubicTo(width - radius / 2, semiStrokeWith, width, radius / 2, width - semiStrokeWith, radius);
        res.lineTo(width - semiStrokeWith, height - radius);
        res.cubicTo(width - semiStrokeWith, height - radius / 2, width - radius / 2, height, width - radius, height - semiStrokeWith);
        res.lineTo(radius, height - semiStrokeWith);
        res.cubicTo(radius / 2, height - semiStrokeWith, 0, height - radius / 2, semiStrokeWith, height - radius);
        res.lineTo(semiStrokeWith, radius);
        res.cubicTo(semiStrokeWith, radius / 2, radius / 2, 0, radius, semiStrokeWith);
        res.close();
        return res;
    }

    /**
     * Builds the same corner pieces as the three-argument form, but adds only corners whose flag
     * is true; with every flag false the returned path is empty.
     */
    public static Path createClearRoundRectFromRectPath(float width, float height, float radius,
                                                         boolean leftTop, boolean rightTop, boolean rightBottom, boolean leftBottom) {
        Path res = new Path();

        if(rightTop) {
            res.moveTo(width, 0);
            res.lineTo(width - radius, 0);
            res.cubicTo(width - radius / 2, 0, width, radius / 2, width, radius);
            res.close();
        }

        if (rightBottom) {
            res.moveTo(width, height);
            res.lineTo(width, height - radius);
            res.cubicTo(width, height - radius / 2, width - radius / 2, height, width - radius, height);
            res.close();
        }

        if (leftBottom) {
            res.moveTo(0, height);
            res.lineTo(radius, height);
            res.cubicTo(radius / 2, height, 0, height - radius / 2, 0, height - radius);
            res.close();
        }

        if (leftTop) {
            res.moveTo(0, 0);
            res.lineTo(0, radius);
            res.cubicTo(0, radius / 2, radius / 2, 0, radius, 0);
            res.close();
        }

        return res;
    }
}
