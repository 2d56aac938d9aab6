// Stand-in for the OneWay ad SDK (mobi.oneway.export): how an ad ended, and error kinds.
package mobi.oneway.export.enums

enum class OnewayAdCloseType { COMPLETED }

enum class OnewaySdkError { INITIALIZE_ERROR, LOAD_ERROR, SHOW_ERROR }
