/*
 * Serializable record of one image: a source path, a save path, an int number, an int degree and
 * an optional MoveOrder, with no logic beyond getters and setters.
 */
package com.calnora.teachertcp.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private String imagePath;

    private String savePath;

    private int number;

    private int degree;

    /**
     * Null until setMoveOrder is called, because no constructor sets it.
     */
    private MoveOrder moveOrder;

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Leaves number and degree at 0.
     */
    public ImageInfo(String imagePath, String savePath) {
        this.imagePath = imagePath;
        this.savePath = savePath;
    }

    /**
     * Leaves savePath null and degree at 0.
     */
    public ImageInfo(String imagePath, int number) {
        this.imagePath = imagePath;
        this.number = number;
    }

    public MoveOrder getMoveOrder() {
        return moveOrder;
    }

    public void setMoveOrder(MoveOrder moveOrder) {
        this.moveOrder = moveOrder;
    }

    /**
     * Sets every field except degree, which stays 0, and moveOrder, which stays null.
     */
    public ImageInfo(String imagePath, String savePath, int number) {
        this.imagePath = imagePath;
        this.savePath = savePath;
        this.number = number;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
