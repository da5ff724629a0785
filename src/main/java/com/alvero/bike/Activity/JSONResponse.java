/*
 * Response holder that adds arrays of earned and used coin entries to CoinsModel, each read
 * through its getter.
 */
package com.alvero.bike.Activity;

import com.alvero.bike.Other.CoinsModel;
import com.alvero.bike.Other.UseCoinModel;

public class JSONResponse extends CoinsModel {

    public CoinsModel[] getEarncoins() {
        return earncoins;
    }

    public UseCoinModel[] getUsecoins() {
        return usecoins;
    }

    private CoinsModel[] earncoins;
    private UseCoinModel[] usecoins;
}
