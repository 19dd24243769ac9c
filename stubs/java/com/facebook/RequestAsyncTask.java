// Stand-in for the Facebook SDK 3.x RequestAsyncTask (handle of a request in flight).
package com.facebook;

public class RequestAsyncTask {
    RequestAsyncTask() {
    }
}
