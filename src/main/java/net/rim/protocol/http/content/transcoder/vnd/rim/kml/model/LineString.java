/*
 * Polyline geometry, type code 2, holding its own integer coordinate arrays and bounding box.
 * setCoordinates fills both and sets the count; the getters then read them, returning 0 for
 * indices at or past the count.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model;

public class LineString extends Geometry {

    private int count;

    private int index = -1; // Default index of points of a geometry is -1;

    private int[] xs;
    private int[] ys;
    /**
     * Bounds start inverted so the first coordinate replaces all four.
     */
    private int minX = 20000000; //bottom left and top right
    private int minY = 10000000; // bottom left and top right
    private int maxX = -20000000; // bottom left and top right
    private int maxY = -10000000; //bottom left and top right

    @Override
    protected void finalize() throws Throwable {
        xs = null;
        ys = null;
        super.finalize();
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * @return Returns index.
     */
    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Copies the first coordCount entries of each array, which must be at least that long; bounds
     * are widened, not reset, so a second call keeps the union of both extents. For example,
     * longitudes {5, -3, 8} and latitudes {1, 4, 2} give minX -3, maxX 8, minY 1, maxY 4.
     */
    public void setCoordinates(int coordCount, int[] longitudes, int[] latitudes) {
        xs = new int[coordCount];
        ys = new int[coordCount];
        for (int i = 0; i < coordCount; i++) {
            xs[i] = longitudes[i];
            ys[i] = latitudes[i];

            if (xs[i] < minX) {
                minX = xs[i];
            }
            if (ys[i] < minY) {
                minY = ys[i];
            }
            if (xs[i] > maxX) {
                maxX = xs[i];
            }
            if (ys[i] > maxY) {
                maxY = ys[i];
            }

        }
        count = coordCount;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getX(int i) {
        if (i < count) {
            return xs[i];
        } else {
            return 0;
        }
    }

    @Override
    public int getY(int i) {
        if (i < count) {
            return ys[i];
        } else {
            return 0;
        }
    }

    @Override
    public int getMinX() {
        return minX;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getMaxX() {
        return maxX;
    }

    @Override
    public int getMaxY() {
        return maxY;
    }
}
