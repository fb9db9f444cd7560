/*
 * Receives the catalog adapter when item loading finishes, plus whether it holds data.
 */
package com.android.reptime.fragments;

import com.android.reptime.adapters.CatalogAdapter;

interface ItemLoaderCallback {
    void onLoadFinished(CatalogAdapter adapter, boolean adapterHasValue);
}
