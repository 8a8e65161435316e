/*
 * Central table of shared constants: string keys for passing values between screens and for
 * reading and writing stored values, numeric request and selector codes, validation regexes, date
 * settings, timing values and menu positions. Members of an interface are implicitly public,
 * static and final, so every class that refers to Const reads the same value without creating an
 * instance. It is the string values, not the names, that reach intents and storage, so changing a
 * value breaks matching with anything already written under the old text.
 */
package br.com.jalnerio.constant;

public interface Const {
    String CD_USUARIO = "CD_USUARIO";
    String CD_ANUNCIO = "CD_ANUNCIO";
    String DS_MOTIVO_EXCLUSAO = "DS_MOTIVO_EXCLUSAO";
    String DS_LATITUDE = "DS_LATITUDE";
    String DS_LONGITUDE = "DS_LONGITUDE";
    String DS_DATA = "DS_DATA";
    String DS_FOTO = "DS_FOTO";
    String DS_DENUNCIA_OUTROS = "DS_DENUNCIA_OUTROS";
    String DS_REDES_OUTROS = "DS_REDES_OUTROS";
    String DS_CHAVE_FACE = "DS_CHAVE_FACE";

    String SOLICITACAO_CONFIRMACAO = "SOLICITACAO_CONFIRMACAO";
    String CD_USUARIO_DENUNCIOU = "CD_USUARIO_DENUNCIOU";
    String CD_ANUNCIO_FOTO = "CD_ANUNCIO_FOTO";
    String CD_DONO_PET = "CD_DONO_PET";
    String CD_USUARIO_ORIGEM = "CD_USUARIO_ORIGEM";
    String CD_USUARIO_DESTINO = "CD_USUARIO_DESTINO";

    String FL_ANUNCIO_PERMITE_VIDEO = "FL_ANUNCIO_PERMITE_VIDEO";
    String FL_MOTIVO_DENUNCIA = "FL_MOTIVO_DENUNCIA";
    String FL_DENUNCIA = "FL_DENUNCIA";
    String FL_ADOCAO = "FL_ADOCAO";
    String FL_FAVORITO = "FL_FAVORITO";
    String FL_GRATUITO = "FL_GRATUITO";
    String FL_VIDEO = "FL_VIDEO";
    String FL_INCLUIR = "FL_INCLUIR";
    String FL_RENOVACAO = "FL_RENOVACAO";
    String FL_COMO_PET_FOI_ADOTADO = "FL_COMO_PET_FOI_ADOTADO";

    /**
     * Numeric gender codes 0 and 1; the display labels GENERO_FEMEA and GENERO_MACHO further down
     * are separate strings, so any mapping between a code and a label is left to the code that
     * uses them.
     */
    int GENERO_MASCULINO_INT = 0;
    int GENERO_FEMININO_INT = 1;

    int TEMPO_DISPLAY_SPLASH = 1500;
    int CAMERA_CAPTURA = 1200;

    /**
     * TIPO_FOTO/TIPO_VIDEO and TIPO_DOC_CPF/TIPO_DOC_CNPJ are short, while
     * SELECAO_CPF/SELECAO_CNPJ below hold the same 0 and 1 as int; comparing the two kinds still
     * works through numeric promotion.
     */
    short TIPO_FOTO = 0;
    short TIPO_VIDEO = 1;

    short TIPO_DOC_CPF = 0;
    short TIPO_DOC_CNPJ = 1;

    int TIPO_PERFIL = 1;

    String REGEX_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Accepts one or more characters, each of which must be one of the listed ASCII letters, one
     * of the listed accented Portuguese letters, or a space. A single digit, hyphen or apostrophe
     * makes the whole value fail, as in "Ana-Maria".
     */
    String REGEX_NAME = "^[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzçÇÃÁÂãáâàÉéíÍÓóêÊôÔÕõúÚù ]+$";
    /**
     * Password rule: at least one lowercase letter, at least one digit, no whitespace anywhere,
     * and 8 to 25 characters in total. "senha123" passes, "SENHA123" fails for lacking a lowercase
     * letter, and "abc 12345" fails on the space.
     */
    String REGEX_SENHA = "^(?=.*[a-z])(?=.*\\d)(?=\\S+$).{8,25}$";

    /**
     * Distinct selector codes 1 to 6, one per DATA_* name; code that switches on them relies on
     * each value being unique.
     */
    int DATA_COMPLETA_HORA_COM_SEGUNDOS_BANCO = 6;
    int DATA_COMPLETA_HORA_COM_SEGUNDOS = 5;
    int DATA_INVERTIDA = 4;
    int DATA_COMPLETA_HORA = 3;
    int DATA_HORA = 2;
    int DATA_COMPLETA = 1;

    String DATA_PADRAO = "0001-01-01 00:00:00";
    String FORMATO_PADRAO_DATA = "yyyy-MM-dd HH:mm:ss.SSS";

    int REQUEST_PICK = 9162;

    int RETORNO_CAPTURA_VIDEO = 1013;

    int RETORNO_TELA_ANUNCIO_CADASTRO_PET = 1;
    int RETORNO_TELA_ANUNCIO_CADASTRO_PET_FOTO = 2;

    // Retornos
    int RETORNO_TELA_FILTROS = 1001;
    int RETORNO_TELA_EXCLUIR = 1002;
    int RETORNO_TELA_ALTERAR_SENHA = 1003;
    int RETORNO_TELA_ALTERAR_DADOS = 1004;
    int RETORNO_TELA_MINHA_CONTA = 1005;
    int RETORNO_TELA_LOGIN = 1006;
    int RETORNO_TELA_DETALHES = 1007;
    int RETORNO_TELA_CADASTRO = 1008;
    int RETORNO_TELA_TERMO_ADOCAO = 1009;
    int RETORNO_TELA_DADOS_LOGIN = 1010;
    int RETORNO_TELA_CHAT = 1011;
    int RETORNO_TELA_EDITAR = 1012;
    int RETORNO_TELA_PLANOS = 1014;
    int RETORNO_TELA_MINHAS_ADOCOES = 1015;
    int RETORNO_PAGAMENTO = 1016;
    int RETORNO_TELA_ANUNCIOS_PENDENTES = 1017;
    int RETORNO_TELA_FILTROS_DOE_SEU_PET = 1018;

    int RETORNO_TELA_DEEP_LINK = 3001;

    int RETORNO_TELA_EXCLUIR_ADOTADO_MEAUDOTE = 4000;
    int RETORNO_TELA_EXCLUIR_ANUNCIO_TOPO = 4001;

    /**
     * Storage keys: a value saved under one of these strings is found again only under the
     * identical string. Several PREFS_ names are also used directly as intent extra keys, as the
     * messaging service does with PREFS_PUSH_ABRIR_CHAT.
     */
    String PREFS_LOGIN_CONFIG = "prefs_login_config";
    String PREFS_ANUNCIOS_SERVIDOR = "prefs_anuncios_servidor";
    String PREFS_SOLICITACAO = "PREFS_SOLICITACAO";
    String PREFS_PUSH_ABRIR_CHAT = "PREFS_PUSH_ABRIR_CHAT";
    String PREFS_PUSH_ABRIR_DOE_PET = "PREFS_PUSH_ABRIR_DOE_PET";
    String PREFS_TOKEN = "prefs_token";
    String PREFS_LONGITUDE = "PREFS_LONGITUDE";
    String PREFS_LATITUDE = "PREFS_LATITUDE";
    String PREFS_TELA_CHAT = "PREFS_TELA_CHAT";
    String PREFS_PUSH_ABRIR_DETALHE_PET = "PREFS_PUSH_ABRIR_DETALHE_PET";
    String PREFS_TUTORIAL_VISTO = "PREFS_TUTORIAL_VISTO";
    String PREFS_ATUALIZA_FAVORITOS = "PREFS_ATUALIZA_FAVORITOS";
    String PREFS_ATUALIZA_ADOCOES = "PREFS_ATUALIZA_ADOCOES";
    String PREFS_ATUALIZA_DOE_SEU_PET = "PREFS_ATUALIZA_DOE_SEU_PET";

    int REQUISICAO_PERMISSAO_GRAVACAO_SD_CARD = 1;

    String CD_SEQUENCIA_FOTOS = "CD_SEQUENCIA_FOTOS";
    String CD_ANUNCIO_DEEP_LINK = "CD_ANUNCIO_DEEP_LINK";

    String APK = "MeAuDote.apk";
    String NR_PLATAFORMA = "NR_PLATAFORMA";
    String NR_ORDEM = "NR_ORDEM";
    String ANUNCIO = "ANUNCIO";
    String CD_PLANO_GOOGLE = "CD_PLANO_GOOGLE";
    String VL_PLANO = "VL_PLANO";
    String VL_QTDE_FOTOS = "VL_QTDE_FOTOS";

    String ABRE_DEEP_LINK = "ABRE_DEEP_LINK";

    String TRANSACOES = "TRANSACOES";
    String OFFLINE_PLANOS = "OFFLINE_PLANOS";
    String OFFLINE_TIPO_RACA_PORTE = "OFFLINE_TIPO_RACA_PORTE";

    String OBJETO = "OBJETO";
    String TOKEN = "TOKEN";
    String USUARIO = "USUARIO";

    int ANUNCIO_RENOVAR = 5;

    String SENHA_ATUAL = "SENHA_ATUAL";
    String NOVA_SENHA = "NOVA_SENHA";
    /**
     * Side-menu codes 0 to 11: twelve consecutive values with no gaps or repeats.
     */
    int MENU_LATERAL_PETS_ADOCAO = 0;
    int MENU_LATERAL_DOAR_PETS = 1;
    int MENU_LATERAL_FAVORITOS = 2;
    int MENU_LATERAL_MINHA_CONTA = 3;
    int MENU_LATERAL_MINHAS_ADOCOES = 4;
    int MENU_LATERAL_EVENTOS = 5;
    int MENU_LATERAL_SER_VOLUNTARIO = 6;
    int MENU_LATERAL_REDES_SOCIAIS = 7;
    int MENU_LATERAL_PARCEIROS = 8;
    int MENU_LATERAL_PARCERIAS = 9;
    int MENU_LATERAL_SOBRE = 10;
    int MENU_LATERAL_SAIR = 11;

    int SUCESSO_ADOCAO = 2;

    String INTENT_FILTROS_ANUNCIOS = "FILTRO_ANUNCIOS";

    int SELECAO_CPF = 0;
    int SELECAO_CNPJ = 1;

    // Tipos Status
    int TIPO_STATUS_PROCESSAMENTO = 0;
    int TIPO_STATUS_ERRO = 2;

    // Plataforma Aplicativo
    int PLATAFORMA_ANDROID = 1;

    String GENERO_FEMEA = "Fêmea";
    String GENERO_MACHO = "Macho";

    /**
     * Intent extra names. The messaging service writes EXTRA_CD_ANUNCIO with a Long value, so
     * readers must fetch it as a long.
     */
    String EXTRA_FL_VIDEO = "EXTRA_FL_VIDEO";
    String EXTRA_IMAGENS = "EXTRA_IMAGENS";
    String EXTRA_EVENTO = "EXTRA_EVENTO";
    String EXTRA_NOME_USUARIO = "EXTRA_NOME_USUARIO";
    String EXTRA_NOME_PET = "EXTRA_NOME_PET";
    String EXTRA_ANUNCIO_FILTRADO = "EXTRA_ANUNCIO_FILTRADO";
    String EXTRA_ANUNCIO_SERVIDOR = "EXTRA_ANUNCIO_SERVIDOR";
    String EXTRA_CD_ANUNCIO = "EXTRA_CD_ANUNCIO";
    String EXTRA_URGENTE = "EXTRA_URGENTE";
    String EXTRA_EDITAR_ANUNCIO = "EXTRA_EDITAR_ANUNCIO";
    String EXTRA_ANUNCIO_STATUS = "EXTRA_ANUNCIO_STATUS";
    String EXTRA_INDICE_FOTO = "EXTRA_INDICE_FOTO";
    String EXTRA_QTDE_FOTOS = "EXTRA_QTDE_FOTOS";
    String EXTRA_PERMITE_VIDEO = "EXTRA_PERMITE_VIDEO";
    String EXTRA_CD_PLANO_GOOGLE = "EXTRA_CD_PLANO_GOOGLE";
    String EXTRA_NOME_PASTA = "EXTRA_NOME_PASTA";
    String EXTRA_USUARIO = "EXTRA_USUARIO";
    String EXTRA_VALOR_DISTANCIA = "EXTRA_VALOR_DISTANCIA";


    int IDIOMA_PORTUGUES = 1;
    int IDIOMA_INGLES = 2;
    int IDIOMA_ESPANHOL = 3;

    String TOOLBAR_VOLTAR = "back";


    // TIME - Tempo
    int TEMPO_RECARREGA_CHAT = 15000;
    int TEMPO_POSICIONAR_LISTA = 1500;
    int TEMPO_ABA_DOE_PET = 2000;

    byte[] ARR_KEY = {0, 0, 0, 0, 0, 0, 0, 0};
    byte[] ARR_IV = {0, 0, 0, 0, 0, 0, 0, 0};

    byte[] CHAVE_ARRAY_KEY = {0, 0, 0, 0, 0, 0, 0, 0};
    byte[] CHAVE_ARRAY_IV = {0, 0, 0, 0, 0, 0, 0, 0};


    int PRINCIPAL_QTD_ABAS = 3;

}
