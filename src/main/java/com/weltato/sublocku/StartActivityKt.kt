@file:JvmName("StartActivityKt")

package com.weltato.sublocku

import com.google.android.gms.ads.AdRequest

/**
 * Marks the listed devices as test devices, so ad requests from them return test ads.
 */
fun AdRequest.Builder.addTest(): AdRequest.Builder {
    return this.addTestDevice("A3B2293AE61F53823B1FE9D4A811851A")
        .addTestDevice("1F6DBE355384031FE21EFD18519B65EE")
        .addTestDevice("2A3B338D4C8B8311E6DEEC7AE4D5E969")
        .addTestDevice("FD3315D0C79EDF7CFB1758AFF666698F")
}
