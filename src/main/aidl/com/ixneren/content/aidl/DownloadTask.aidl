package com.ixneren.content.aidl;

parcelable DownloadTask;
