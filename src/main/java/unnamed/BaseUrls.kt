/*
 * Holds the three base addresses used for API calls, image uploads and file uploads.
 */
package unnamed

class BaseUrls {
    var LIVE= "https://tenders.example/TenderAlerts/api/v1/"
     var IMAGE="https://uploads.example/common_resource/api/upload/"
      var FILE="https://tenders.example/TenderAlerts/api/v1/tenders/uploads/"

}
