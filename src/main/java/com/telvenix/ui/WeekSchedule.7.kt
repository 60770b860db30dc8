package com.telvenix.ui
