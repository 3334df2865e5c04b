// Stand-in for the Baidu map SDK: a search result type; searches here find nothing, so it has no content.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
