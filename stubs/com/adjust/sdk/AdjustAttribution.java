/*
 * Stand-in for the Adjust attribution SDK's attribution record (the SDK can't be had here): the
 * fields the project reads, all of them may be null.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public Double costAmount;
    public String costCurrency;

    @Override
    public String toString() {
        return "network=" + network + " campaign=" + campaign + " adgroup=" + adgroup
                + " creative=" + creative + " costAmount=" + costAmount + " costCurrency=" + costCurrency;
    }
}
