/*
 * Keeps composable lambdas for one screen: a pill built from a drawable and anToday(), two chips
 * pairing a three-language label with a gold or lavender tone, a named icon and a fixed-size
 * image. Being top-level values, each is a single object shared by every caller.
 */
package com.telvenix.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.telvenix.R
import com.telvenix.logic.tr

/**
 * anToday() is called inside the lambda, so it runs again on each composition.
 */
internal val pillLambda: @Composable () -> Unit = {

    AnPill(R.drawable.an_pe_cb87ad49, anToday(), modifier = Modifier.height(105.np))

}

internal val rewardsChipLambda: @Composable () -> Unit = {

    AnChip(

        tr(

            "Награды за старания",

            "Rewards for effort",

            "Premios al esfuerzo",

        ),

        AnTone.GOLD,

    )

}

internal val phoneConnectedChipLambda: @Composable () -> Unit = {

    AnChip(

        tr(

            "Телефон подключён",

            "Phone connected",

            "Teléfono conectado",

        ),

        AnTone.LAVENDER,

    )

}

internal val imageIconLambda: @Composable () -> Unit = { AnIcon("image", 70) }

/**
 * A null contentDescription gives the image no accessibility label.
 */
internal val imageLambda: @Composable () -> Unit = {

    Image(painterResource(R.drawable.an_sg_73b528c4), null, Modifier.size(100.np))

}
