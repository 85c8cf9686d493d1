/*
 * Keeps two mutable base URL strings in a companion object, readable without an instance.
 */
package com.welrelin.tenderalerts

class Config {

    companion object {
        var app_base_file = "https://api.example/TenderAlerts/api/v1/tenders/uploads/"
        var app_base_image = "https://images.example/public/storage/products/sliders/"
    }

}
