/*
 * Stand-in for OpenCV's Mat (org.opencv.core), which no registry here serves: a small matrix of doubles.
 */
package org.opencv.core;

public class Mat {
    private final double[][] data;

    public Mat(int rows, int cols) {
        data = new double[rows][cols];
    }

    public int put(int row, int col, double... values) {
        System.arraycopy(values, 0, data[row], col, values.length);
        return values.length;
    }

    public double[] get(int row, int col) {
        return new double[]{data[row][col]};
    }
}
