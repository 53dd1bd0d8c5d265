package com.ixneren.content.aidl;

parcelable DownloadState;
