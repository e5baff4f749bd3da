/*
 * An empty ViewModel that PartidoEquipoFragment obtains lazily.
 */
package com.velvenex.rfefdelegados.modules.partidosEquipo

import androidx.lifecycle.ViewModel

class PartidoEquipoViewModel : ViewModel()
