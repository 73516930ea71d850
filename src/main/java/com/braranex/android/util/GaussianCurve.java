/*
 * Evaluates a bell curve that equals high at x = mean and moves toward low away from it, with its
 * width set by sigma. The setters return this for chaining. With the defaults (0, 1, 0, 1),
 * evaluate(1) is about 0.607.
 */
package com.braranex.android.util;

public class GaussianCurve {
    // f(x) = low + (high - low)* e^(-1 * ((x - u)^2 / (2*sigma^2)))


    double low = 0;
    double high = 1;
    double mean = 0;
    double sigma = 1;

    public GaussianCurve setLow(double y){
        low = y;
        return GaussianCurve.this;
    }

    public GaussianCurve setHigh(double y){
        high = y;
        return GaussianCurve.this;
    }

    public GaussianCurve setMean(double x){
        mean = x;
        return GaussianCurve.this;
    }

    public GaussianCurve setSigma(double sig){
        sigma = sig;
        return GaussianCurve.this;
    }

    public double evaluate(double x){
        return low + (high-low)*Math.pow(Math.E,
                -1*((x-mean)*(x-mean))/(2*sigma*sigma));
    }



}
