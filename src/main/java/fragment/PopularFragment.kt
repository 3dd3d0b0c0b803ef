package fragment

import common.AppConfig

/** The backend's most viewed videos of the category, shown as LatestFragment shows the latest. */
class PopularFragment : LatestFragment() {
    override val endpoint: String
        get() = AppConfig.popularEndpoint
}
